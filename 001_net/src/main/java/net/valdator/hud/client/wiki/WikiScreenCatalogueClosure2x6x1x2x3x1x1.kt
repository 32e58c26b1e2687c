package net.valdator.hud.client.wiki

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot

internal class WikiScreenCatalogueClosure2x6x1x2x3x1x1(
    private val model: (String, String, Rect?) -> Unit,
    private val key: String,
    private val entry: WikiEntry,
) : (LayoutCoordinates) -> Unit {
    /**
     * Reports the entry's bounds in root coordinates on each placement; the dispose closure later
     * sends null for the same key and id.
     */
    override fun invoke(coordinates: LayoutCoordinates): Unit = model(key, entry.id, coordinates.boundsInRoot())
}
