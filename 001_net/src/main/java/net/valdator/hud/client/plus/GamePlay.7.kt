/*
 * Draws the result bar for a pick round from a single PickInfo: a tinted gradient backdrop, then a
 * row with an icon, a text column and an optional continue button. The waiting flag is checked
 * before won everywhere, so a player still waiting for an opponent sees the clock state and no
 * button.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.ExpButton
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle

/** Содержимое панели итога пика: иконка, заголовок, сводка, правильные ответы и кнопка «Продолжить». */
@Composable
private fun BoxScope.pickResultBarContent(c: Color, info: PickInfo) {
    // Fills the whole box with the tint at 22% opacity fading to transparent from left to right,
    // drawn beneath the row that follows.
    Box(
        Modifier.fillMaxSize().background(Brush.horizontalGradient(listOf(c.copy(alpha = 0.22f), Color.Transparent))),
    )
    // Order matters: waiting wins over won, so a waiting player never sees the trophy even if won
    // is already set.
    val icon = when {
        info.waiting -> "clock"
        info.won -> "trophy"
        else -> "close"
    }
    androidx.compose.foundation.layout.Row(
        Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CubeIcon(icon, c, 40.dp)
        Spacer(Modifier.width(14.dp))
        // Weight 1 lets the text column take the width left over after the icon and the 150 dp
        // button, so long lines end in an ellipsis instead of pushing the button out.
        Column(Modifier.weight(1f)) {
            val header = when {
                info.waiting -> "Вы закончили. Ждём соперника: ${info.opponent}"
                info.won -> "Победа!"
                else -> "Поражение"
            }
            Text(header, color = c, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            // Капитализируем первую букву.
            val sub = buildList {
                // The round count is shown only for multi-round picks; with rounds = 1 it is
                // omitted.
                if (info.rounds > 1) add("раундов пройдено: ${info.completed} из ${info.rounds}")
                if (info.timeMs > 0) add("время ${fmtClock(info.timeMs)}")
                if (info.reward > 0) add("награда +${info.reward} монет")
                // The stake line appears only for settled duels with a non-blank stake. For
                // example, if only reward = 5 is set, the summary reads "Награда +5 монет".
                if (info.duel && info.stake.isNotBlank() && !info.waiting) add(if (info.won) "выигрыш ${info.stake}" else "проигрыш ${info.stake}")
            }.joinToString(" · ").let { if (it.isNotEmpty()) it[0].uppercase() + it.substring(1) else it }
            // Gold text marks any run that earned coins; otherwise the muted style is used.
            Text(sub, color = if (info.reward > 0) gameGold else CubeStyle.muted, fontSize = 10.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (info.answers.isNotEmpty()) {
                Text(
                    "Правильные ответы: ${info.answers.joinToString(", ")}",
                    color = CubeStyle.text, fontSize = 9.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // While waiting there is nothing to confirm, so the button is left out entirely.
        if (!info.waiting) {
            ExpButton(
                text = "Продолжить",
                modifier = Modifier.width(150.dp),
                icon = "check",
                height = 36.dp,
                tint = c,
                onClick = { gameRequest("mg.pick.done") },
            )
        }
    }
}

/** Повторный вызов баннера пика при рекомпозиции. */
@Composable
private fun pickBannerUpdate(s: PickInfo) {
    // Forwards the same PickInfo unchanged to PickBanner.
    PickBanner(s)
}
