/*
 * Holds two fixed composable lambdas: an empty-ranking placeholder and a house-name label.
 */
package net.valdator.hud.client.menu

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import net.valdator.hud.client.ui.CubeEmptyState

object `ComposableSingletons$PauseMenuScreenKt` {
    /**
     * Fills all available space with an empty-state notice for a ranking that has no data yet.
     */
    internal val `lambda$1734204479`: @Composable () -> Unit = {
        CubeEmptyState(
            "Рейтинг пока пуст",
            "Данные появятся, когда игроки наберут очки",
            modifier = Modifier.fillMaxSize(),
        )
    }

    /**
     * Takes no parameters, so this label never changes.
     */
    internal val `lambda$_661283277`: @Composable () -> Unit = {
        Text("Название дома")
    }
}
