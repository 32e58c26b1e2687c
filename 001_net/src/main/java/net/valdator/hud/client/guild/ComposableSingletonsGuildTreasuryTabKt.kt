/*
 * Holds three shared composable lambdas for the treasury tab: an amount caption, an empty slot and
 * a contribution-size caption.
 */
package net.valdator.hud.client.guild

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import net.valdator.hud.client.ui.CubeType

internal object `ComposableSingletons$GuildTreasuryTabKt` {
  internal val `lambda$-363277367`: @Composable () -> Unit = {
      Text(
          text = "Сумма, ₱",
          fontSize = CubeType.Caption,
      )
  }

  /**
   * Draws nothing and can fill a composable slot that should stay blank.
   */
  internal val `lambda$1311543417`: @Composable () -> Unit = {}

  /**
   * maxLines = 1 keeps this long hint on a single line.
   */
  internal val `lambda$-443284740`: @Composable () -> Unit = {
      Text(
          text = "Размер взноса (−1 — по настройке сервера)",
          fontSize = CubeType.Caption,
          maxLines = 1,
      )
  }
}
