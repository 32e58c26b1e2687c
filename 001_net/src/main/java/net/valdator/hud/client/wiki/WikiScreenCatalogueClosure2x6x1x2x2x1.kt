package net.valdator.hud.client.wiki

/**
 * Click handler that selects this entry by its id.
 */
internal class WikiScreenCatalogueClosure2x6x1x2x2x1(
    private val select: (String) -> Unit,
    private val entry: WikiEntry,
) : () -> Unit {
    override fun invoke(): Unit {
        select(entry.id)
    }
}
