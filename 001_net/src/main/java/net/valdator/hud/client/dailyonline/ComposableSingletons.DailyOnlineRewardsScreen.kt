/*
 * Shows a full-size placeholder saying the daily rewards server is unavailable and asking the user
 * to press «Обновить» to retry.
 */
package net.valdator.hud.client.dailyonline

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import net.valdator.hud.client.ui.CubeEmptyState

@Composable
private fun DailyOnlineEmptyState() {
    // fillMaxSize makes the placeholder take all the space the caller's layout gives it.
    CubeEmptyState(
        title = "Сервер ежедневных наград недоступен",
        subtitle = "Нажмите «Обновить», чтобы повторить попытку",
        modifier = Modifier.fillMaxSize(),
    )
}
