/*
 * Holds one shop product's name, item, Long price and kind string.
 */
package net.valdator.hud.client.plus

class ShopProduct(val name: String, val item: String, val price: Long, val kind: String)
