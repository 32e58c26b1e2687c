/*
 * Holds two composable lambdas created once inside an object, so every reference reuses the same
 * instance: a full-size empty-state placeholder and a fixed text label.
 */
package net.valdator.hud.client.menu

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import net.valdator.hud.client.ui.CubeEmptyState

// Shared composable lambdas used by the pause menu screen.
object PauseMenuScreenSingletons {
/**
 * fillMaxSize makes the empty state occupy the whole area its caller gives it.
 */
internal val emptyStateLambda: @Composable () -> Unit = { CubeEmptyState(title = "Рейтинг пока пуст", subtitle = "Данные появятся, когда игроки наберут очки", modifier = Modifier.fillMaxSize()) }
/**
 * Takes no parameters, so every call shows identical text.
 */
internal val homeNameLambda: @Composable () -> Unit = { Text("Название дома") }
}
