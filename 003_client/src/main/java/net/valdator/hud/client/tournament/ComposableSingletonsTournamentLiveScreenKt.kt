/*
 * Holds two shared composable lambdas that keep no state of their own and are driven by the
 * TournamentClientState singleton. The modal body reads the pending message from that state each
 * time it composes, and its buttons hand the user's choice back to the same state.
 */
package net.valdator.hud.client.tournament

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
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle

/**
 * Default singleton lambdas for [TournamentLiveScreen].
 */
internal object `ComposableSingletons$TournamentLiveScreenKt` {
    // Content of the confirmation modal: message plus cancel / confirm buttons.
    internal val `lambda$1531872647`: @Composable (ColumnScope.() -> Unit) = { ->
        Text(
            text = TournamentClientState.confirmationMessage(),
            fontSize = 10.sp,
            color = CubeStyle.text
        )
        Spacer(modifier = Modifier.height(12.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
            // Because the row is end-aligned, cancel sits first and confirm ends at the far right
            // edge.
            CubeButton(text = "Отмена", icon = "close", onClick = { TournamentClientState.cancelConfirmation() })
            Spacer(modifier = Modifier.width(7.dp))
            // Only this button sets showBackground, so approval is the visually emphasized choice.
            CubeButton(text = "Подтвердить", icon = "check", showBackground = true, onClick = { TournamentClientState.approveConfirmation() })
        }
    }

    // Indicator shown while the server processes an action.
    internal val `lambda$1818512593`: @Composable (() -> Unit) = { ->
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // The row centers this 18 dp icon vertically against text that keeps the default font
            // size.
            CubeIcon(name = "refresh", tint = CubeStyle.accent, size = 18.dp)
            Spacer(modifier = Modifier.width(8.dp))
            Text(text = "Сервер обрабатывает действие…", color = CubeStyle.text)
        }
    }
}
