/*
 * Turns a per-point content-type function into an index lookup, where i yields
 * contentType(items[i]), possibly null.
 */
package net.valdator.hud.client.plus

import net.valdator.hud.client.hud.RoyaleHud

class RoyaleScreenPointsContentTypeIndex(
    private val contentType: (RoyaleHud.Point) -> Any?,
    private val items: List<RoyaleHud.Point>
) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType(items[i])
}
