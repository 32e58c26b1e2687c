package net.valdator.hud.client.plus

/** One exchange quote row. */
class ExchangeQuote(
    val amount: Int,
    val totalText: String,
    val avg: String,
    val first: Int,
    val last: Int,
)
