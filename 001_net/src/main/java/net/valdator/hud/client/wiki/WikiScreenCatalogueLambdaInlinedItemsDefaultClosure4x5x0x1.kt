package net.valdator.hud.client.wiki

/**
 * Default content type for every item: always null, so all rows share one type.
 */
object WikiScreenCatalogueLambdaInlinedItemsDefaultClosure4x5x0x1 : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
