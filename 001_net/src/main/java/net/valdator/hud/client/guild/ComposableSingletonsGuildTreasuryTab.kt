/*
 * Provides fixed caption labels for the guild treasury tab's inputs, plus one empty composable, as
 * reusable composable values.
 */
package net.valdator.hud.client.guild

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import net.valdator.hud.client.ui.CubeType

internal object ComposableSingletonsGuildTreasuryTab {
    internal val `lambda$1311543417`: @Composable () -> Unit = {}

    internal val `lambda$-363277367`: @Composable () -> Unit = {
        Text("Сумма, ₱", fontSize = CubeType.caption)
    }

    /**
     * The caption says −1 defers to the server setting; maxLines = 1 keeps it on one line.
     */
    internal val `lambda$-443284740`: @Composable () -> Unit = {
        Text("Размер взноса (−1 — по настройке сервера)", fontSize = CubeType.caption, maxLines = 1)
    }

    internal val `lambda$508199295`: @Composable () -> Unit = {
        Text("Сумма с одного участника, ₱", fontSize = CubeType.caption, maxLines = 1)
    }
}
