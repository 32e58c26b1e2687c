package net.valdator.hud.client.wiki

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.geometry.Rect

class WikiScreenDetailPaneLambdaInlinedOnDisposeClosure4x0x10x0x1(
    private val model: (String, String, Rect?) -> Unit,
) : DisposableEffectResult {
    /**
     * Clears the "hero" slot with an empty id and null rect when the pane is disposed.
     */
    override fun dispose(): Unit = model("hero", "", null)
}
