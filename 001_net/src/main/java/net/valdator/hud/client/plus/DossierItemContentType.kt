/*
 * Works like the key mapper: fetches items[index] and passes it to contentType, so both must be
 * built over the same list.
 */
package net.valdator.hud.client.plus

/** Maps a list index to the content type of the item at that index. */
class DossierItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
