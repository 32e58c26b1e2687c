/*
 * Animates the chooser back three cards from the first visible one, clamped at index 0
 */
package net.valdator.hud.client.crates

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollChooserBack(chooserState: LazyListState) {
    val cardsToMoveBack = 3
    val targetIndex = (chooserState.firstVisibleItemIndex - cardsToMoveBack).coerceAtLeast(0)
    chooserState.animateScrollToItem(targetIndex)
}
