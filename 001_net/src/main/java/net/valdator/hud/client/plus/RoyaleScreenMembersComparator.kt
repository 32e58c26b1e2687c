/*
 * Ranks Royale roster members by status, so sorting groups them in the caller's status order.
 */
package net.valdator.hud.client.plus

import net.valdator.hud.client.hud.RoyaleHud

/** Sorts members by the position of their status in [order]; statuses not in [order] rank as 9. */
class RoyaleScreenMembersComparator(
    private val order: List<String>,
) : Comparator<Any> {
    override fun compare(a: Any, b: Any): Int {
        // Arguments that are not Person throw ClassCastException, and all unlisted statuses tie
        // with each other.
        val ia = (a as RoyaleHud.Person).status.let { order.indexOf(it).takeIf { i -> i >= 0 } ?: 9 }
        val ib = (b as RoyaleHud.Person).status.let { order.indexOf(it).takeIf { i -> i >= 0 } ?: 9 }
        return ia.compareTo(ib)
    }
}
