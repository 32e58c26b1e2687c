package net.valdator.hud.client.wiki

class WikiScreenCatalogueLambdaInlinedItemsDefaultClosure4x5x0x2(
    private val key: (WikiEntry) -> Any?,
    private val items: List<WikiEntry>,
) : (Int) -> Any? {
    /**
     * Item key for a row; an index outside items throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
