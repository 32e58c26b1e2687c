/*
 * Turns a per-item content-type function into one looked up by list position.
 */
package net.valdator.hud.client.plus

class ItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
