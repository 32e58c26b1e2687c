package net.valdator.hud.client.wiki

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.geometry.Rect

class WikiScreenDropsLambdaInlinedOnDisposeClosure0x0x1x0x0x0x1(
    private val item: (String, String, Rect?) -> Unit,
    private val key: String,
    private val id: String,
) : DisposableEffectResult {
    /**
     * Sends null bounds for this key and id so a stale rect is not kept once the row is disposed.
     */
    override fun dispose(): Unit = item(key, id, null)
}
