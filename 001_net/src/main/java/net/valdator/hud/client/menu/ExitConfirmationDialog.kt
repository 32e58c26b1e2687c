/*
 * Shows a modal confirmation over the whole screen. A dimmed layer swallows clicks, and a
 * danger-coloured panel shows the title and message from `ExitConfirmation` with two buttons.
 * Cancel runs the `cancel` callback and confirm runs `confirmation.action`. The dialog keeps no
 * state of its own, so it stays on screen until the caller stops composing it.
 */
package net.valdator.hud.client.menu

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.valdator.hud.client.ui.CubeButton
import net.valdator.hud.client.ui.CubePanel
import net.valdator.hud.client.ui.CubeStyle

@Composable
internal fun ExitConfirmationDialog(confirmation: ExitConfirmation, cancel: () -> Unit) {
    // Remembered so the same source survives recomposition. With `indication = null` below, the
    // blocking layer shows no press feedback.
    val blocker = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xB3000000))
            // Swallows clicks so the content behind the dialog can't be used
            .clickable(
                interactionSource = blocker,
                indication = null,
                onClick = {},
            ),
        contentAlignment = Alignment.Center,
    ) {
        CubePanel(
            modifier = Modifier.width(430.dp).height(190.dp),
            color = CubeStyle.danger,
            padding = 20.dp,
        ) {
            Column(Modifier.fillMaxSize()) {
                Text(confirmation.title, color = CubeStyle.text, fontSize = 19.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(12.dp))
                Text(confirmation.message, color = CubeStyle.muted, fontSize = 11.sp)
                // The Column fills the panel's fixed 190dp height, so this weighted spacer takes
                // the leftover space and pins the button row to the bottom.
                Spacer(Modifier.weight(1f))
                // SpaceBetween puts cancel against the left edge and confirm against the right.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Cancel's label is fixed here, while the confirm label and its action both
                    // come from the `confirmation` object.
                    CubeButton("Отмена", icon = "chevron", modifier = Modifier.width(140.dp), onClick = cancel)
                    CubeButton(confirmation.confirmLabel, icon = "x", danger = true, modifier = Modifier.width(175.dp), onClick = confirmation.action)
                }
            }
        }
    }
}
