/*
 * Draws the body of a game result panel inside a Box: an accent gradient behind everything, then
 * an icon and a shadowed title chosen by ResultKind, an optional subtitle, a reward row, detail
 * lines, caller-supplied extra content and up to two action buttons. The caller drives the motion:
 * t moves the icon on a win, and pulse sets the alpha of both the icon and the title. The reward
 * row appears or hides based on reward, but it displays counted, so the two values may differ.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.sin
import net.valdator.hud.client.expedition.ExpButton
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle

/**
 * Outcome shown by the result panel; it picks the panel's icon and title.
 */
enum class ResultKind { Win, Loss, Wait }

/**
 * Declared on BoxScope because matchParentSize is only available inside a Box, so the gradient
 * layer can cover the whole panel behind the column.
 */
@Composable
private fun BoxScope.ExpPanelContent(
    accent: Color, kind: ResultKind, t: Float, subtitle: String,
    reward: Long, details: List<String>, pulse: Float, counted: Long,
    extra: @Composable () -> Unit, secondaryText: String?, onSecondary: () -> Unit,
    primaryText: String?, onPrimary: () -> Unit
) {
    // glow from above
    Box(
        Modifier
            .matchParentSize()
            .background(Brush.verticalGradient(listOf(accent.copy(alpha = 0.26f), Color.Transparent)))
    )
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 32.dp, vertical = 26.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // icon; it only bobs up and down on a win
        val iconY = if (kind == ResultKind.Win) sin(t * 3f) * 6f else 0f
        // sin(t * 3f) * 6f keeps the offset between -6 and 6 dp. For example, t = 0.5 gives
        // sin(1.5) ≈ 0.997, about 6 dp downward. Loss and Wait stay at 0.
        Box(Modifier.offset(y = iconY.dp)) {
            CubeIcon(
                when (kind) { ResultKind.Win -> "trophy"; ResultKind.Loss -> "close"; ResultKind.Wait -> "clock" },
                accent.copy(alpha = pulse), 92.dp
            )
        }
        Spacer(Modifier.height(10.dp))
        // title
        val title = when (kind) {
            ResultKind.Win -> "ПОБЕДА!"
            ResultKind.Loss -> "ПОРАЖЕНИЕ"
            ResultKind.Wait -> "ЖДЁМ СОПЕРНИКА"
        }
        // The first Text is drawn 3 dp right and down in translucent black, and the second is
        // drawn over it in the accent colour, so together they read as a title with a drop shadow.
        // Both use maxLines 1 so their layouts line up.
        Box(contentAlignment = Alignment.Center) {
            Text(
                title, fontSize = 44.sp, fontWeight = FontWeight.Bold, color = Color(0xCC000000),
                modifier = Modifier.offset(3.dp, 3.dp), maxLines = 1
            )
            Text(title, fontSize = 44.sp, fontWeight = FontWeight.Bold, color = accent.copy(alpha = pulse), maxLines = 1)
        }
        // isNotBlank means a subtitle made only of whitespace hides both the text and its spacer.
        if (subtitle.isNotBlank()) {
            Spacer(Modifier.height(6.dp))
            Text(
                subtitle, fontSize = 13.sp, color = CubeStyle.text,
                textAlign = TextAlign.Center, maxLines = 3,
                overflow = TextOverflow.Ellipsis
            )
        }
        // reward row, showing the counted value
        if (reward > 0L) {
            // A reward of 0 or less hides the whole row, even when counted is non-zero.
            Spacer(Modifier.height(14.dp))
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                CubeIcon("money", gameGold, 30.dp)
                Spacer(Modifier.width(8.dp))
                Text("+$counted", fontSize = 34.sp, fontWeight = FontWeight.Bold, color = gameGold, maxLines = 1)
                Spacer(Modifier.width(8.dp))
                Text("монет", fontSize = 13.sp, color = CubeStyle.muted)
            }
        }
        // detail lines
        if (details.isNotEmpty()) {
            Spacer(Modifier.height(12.dp))
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(3.dp)) {
                // Each detail line wraps to at most two lines and is ellipsized after that. The
                // number of lines in the list is not limited.
                for (d in details) Text(
                    d, fontSize = 11.sp, color = CubeStyle.muted,
                    textAlign = TextAlign.Center, maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        // The extra slot always gets 8 dp of top padding, even when it draws nothing.
        Box(Modifier.padding(top = 8.dp)) { extra() }
        Spacer(Modifier.height(18.dp))
        // action buttons: secondary (eye icon) and primary (check icon)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // Each visible button takes weight 1f, so a single button fills the row and two
            // buttons split it evenly with a 10 dp gap. A null label removes that button together
            // with its click handler.
            if (secondaryText != null) {
                ExpButton(secondaryText, Modifier.weight(1f), icon = "eye", selected = false, height = 42.dp, accent = accent, onClick = onSecondary)
            }
            if (primaryText != null) {
                ExpButton(primaryText, Modifier.weight(1f), icon = "check", height = 42.dp, accent = accent, onClick = onPrimary)
            }
        }
    }
}
