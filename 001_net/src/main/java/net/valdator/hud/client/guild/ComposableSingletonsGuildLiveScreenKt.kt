/*
 * Holds one shared composable body for the guild confirmation modal. It reads its message from
 * GuildClientState.confirmationMessage() and draws two buttons that hand the choice back to
 * GuildClientState through cancelConfirmation() or approveConfirmation(). Because the lambda is a
 * val in an object, every use shares the same instance.
 */
package net.valdator.hud.client.guild

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.ui.CubeButton
import net.valdator.hud.client.ui.CubeStyle

internal object `ComposableSingletons$GuildLiveScreenKt` {
  // Content of the confirmation modal: message plus cancel / confirm buttons.
  internal val `lambda$2090855045`: @Composable ColumnScope.() -> Unit = {
      Text(
          text = GuildClientState.confirmationMessage(),
          color = CubeStyle.Text,
          fontSize = 10.sp,
      )
      Spacer(modifier = Modifier.height(12.dp))
      Row(
          modifier = Modifier.fillMaxWidth(),
          verticalAlignment = Alignment.Companion.Top,
          horizontalArrangement = Arrangement.End,
      ) {
          // Arrangement.End pushes both buttons to the right edge. Cancel is placed first, so
          // confirm ends up rightmost.
          CubeButton(
              text = "Отмена",
              icon = "close",
              onClick = { GuildClientState.cancelConfirmation() },
          )
          // Fixed 7dp gap between the two buttons.
          Spacer(modifier = Modifier.width(7.dp))
          // This is the only button here that passes primary = true.
          CubeButton(
              text = "Подтвердить",
              icon = "check",
              primary = true,
              onClick = { GuildClientState.approveConfirmation() },
          )
      }
  }
}
