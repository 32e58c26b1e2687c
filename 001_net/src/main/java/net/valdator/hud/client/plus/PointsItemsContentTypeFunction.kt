package net.valdator.hud.client.plus

/**
 * Adapts a per-item content-type function to take an index into a fixed list.
 */
class PointsItemsContentTypeFunction(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
