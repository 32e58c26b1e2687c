/*
 * Turns a per-item content-type function into a lookup by list index; the index must be in range.
 */
package net.valdator.hud.client.plus

class BunkerVotePageContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
