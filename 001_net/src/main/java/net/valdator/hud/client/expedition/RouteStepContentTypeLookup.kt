/*
 * Maps a grid index to a content type by applying contentType to items[index].
 */
package net.valdator.hud.client.expedition

class RouteStepContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
