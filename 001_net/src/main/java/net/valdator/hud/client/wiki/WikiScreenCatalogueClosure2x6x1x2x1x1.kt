package net.valdator.hud.client.wiki

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.geometry.Rect

/**
 * On dispose, reports a null rect for this key and entry, so bounds recorded while it was composed
 * are replaced once it leaves.
 */
internal class WikiScreenCatalogueClosure2x6x1x2x1x1(
    private val model: (String, String, Rect?) -> Unit,
    private val key: String,
    private val entry: WikiEntry,
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult = scope.onDispose { model(key, entry.id, null) }
}
