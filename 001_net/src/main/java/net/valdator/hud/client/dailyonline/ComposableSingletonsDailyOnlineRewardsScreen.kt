package net.valdator.hud.client.dailyonline

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import net.valdator.hud.client.ui.CubeEmptyState

/**
 * Top-level val, so every use shares one lambda instance.
 */
val unavailableStateContent: @Composable () -> Unit = {
    CubeEmptyState(
        title = "Сервер ежедневных наград недоступен",
        subtitle = "Нажмите «Обновить», чтобы повторить попытку",
        modifier = Modifier.fillMaxSize(),
    )
}
