package net.valdator.hud.client.wiki

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.geometry.Rect

class WikiScreenEvolutionCardLambdaInlinedOnDisposeClosure0x0x1(
    private val model: (String, String, Rect?) -> Unit,
    private val key: String,
    private val entry: WikiEntry,
) : DisposableEffectResult {
    /**
     * On disposal, sends null bounds for this card's key and entry id.
     */
    override fun dispose(): Unit = model(key, entry.id, null)
}
