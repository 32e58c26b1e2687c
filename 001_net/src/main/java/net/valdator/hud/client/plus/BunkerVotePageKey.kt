/*
 * Turns a per-item key function into a lookup by list index.
 */
package net.valdator.hud.client.plus

class BunkerVotePageKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
