/*
 * Turns a per-point key function into an index lookup: i yields key(items[i]).
 */
package net.valdator.hud.client.plus

import net.valdator.hud.client.hud.RoyaleHud

class RoyaleScreenPointsKeyIndex(
    private val key: (RoyaleHud.Point) -> Any,
    private val items: List<RoyaleHud.Point>
) : (Int) -> Any {
    override fun invoke(i: Int) = key(items[i])
}
