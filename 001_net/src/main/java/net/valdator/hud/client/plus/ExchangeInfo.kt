package net.valdator.hud.client.plus

/** Exchange rate state, with the time it was received. */
class ExchangeInfo(
    val money: String,
    val coins: Int,
    val coinItem: String,
    val caseItem: String,
    val price: Int,
    val buyPrice: Long,
    val casePrice: Long,
    val capacity: Int,
    val recoveryMs: Long,
    val quotes: List<ExchangeQuote>,
    val balance: Long,
    val budget: Int,
    val buyQuote: Long,
    val sellQuote: Long,
    val moonBank: Int,
    val sellMinStack: Int,
    val receivedAt: Long,
)
