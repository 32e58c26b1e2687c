/*
 * One supply's item, effect, texts, price and single flag.
 */
package net.valdator.hud.client.expedition

data class ExpSupply(
    val item: String,
    val effect: String,
    val text: String,
    val price: Int,
    val priceText: String,
    val single: Boolean
)
