/*
 * Index adapter for content types, where an index outside items throws from List.get.
 */
package net.valdator.hud.client.plus

// Maps a list index to the content type of the item at that index.
class StaffPageContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
