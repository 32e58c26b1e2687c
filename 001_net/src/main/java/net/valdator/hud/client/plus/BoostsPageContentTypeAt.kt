/*
 * Applies the content-type function to items[index]; an out-of-range index throws.
 */
package net.valdator.hud.client.plus

private class BoostsPageContentTypeAt(
    val contentType: Function1<Any?, Any?>,
    val items: List<Any?>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
