/*
 * Adapts a per-item key function to index lookup; out-of-range indices throw.
 */
package net.valdator.hud.client.plus

class ChallengeColumnKey(private val key: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
