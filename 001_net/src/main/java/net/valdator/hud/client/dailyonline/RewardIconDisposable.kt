package net.valdator.hud.client.dailyonline

import androidx.compose.runtime.DisposableEffectResult

private class RewardIconDisposable(
    private val screen: DailyOnlineRewardsScreen,
    private val stageId: String,
) : DisposableEffectResult {
    /**
     * Removes this stage's bounds when the effect leaves, so none outlive the icon.
     */
    override fun dispose() {
        screen.itemBounds.remove(stageId)
    }
}
