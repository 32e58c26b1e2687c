/*
 * Turns a per-item key function into a lookup by index, reading items on each call.
 */
package net.valdator.hud.client.plus

// Maps a list index to the key of the item at that index.
class StaffPageItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
