/*
 * Adapts a per-hunt span function to the index-based span callback of a lazy grid, passing the
 * span scope through unchanged and looking the hunt up by index.
 */
package net.valdator.hud.client.hunts

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class HuntGridSpanAt(
    private val span: kotlin.jvm.functions.Function2<LazyGridItemSpanScope, net.valdator.hud.client.hunts.HuntTarget, GridItemSpan>,
    private val items: kotlin.collections.List<net.valdator.hud.client.hunts.HuntTarget>,
) : kotlin.jvm.functions.Function2<LazyGridItemSpanScope, kotlin.Int, GridItemSpan> {
    override fun invoke(p1: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(p1, items[index])
}
