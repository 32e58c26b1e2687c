package net.valdator.hud.client.plus

/**
 * A shared function that ignores its argument and returns null.
 */
object PointsItemsNullFunction : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
