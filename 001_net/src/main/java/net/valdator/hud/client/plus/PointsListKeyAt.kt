/*
 * Turns an item key function into an index-based one by applying it to items[index].
 */
package net.valdator.hud.client.plus

private class PointsListKeyAt(
    val key: Function1<Any?, Any?>,
    val items: List<Any?>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = key(items[index])
}
