package net.valdator.hud.client.wiki

class WikiScreenCatalogueLambdaInlinedItemsDefaultClosure4x5x0x3(
    private val contentType: (WikiEntry) -> Any?,
    private val items: List<WikiEntry>,
) : (Int) -> Any? {
    /**
     * Row content type from the entry; an index outside items throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
