/*
 * Draws the banner for an active pick from its arguments alone, with no state of its own. The row
 * holds the pokemon heads, then a title column with status pills that appear only under certain
 * conditions, then an optional countdown clock with a bar, and finally the cancel button. The
 * caller passes `left` and `span`, and a negative `left` hides the countdown. The button only
 * sends a "mg.pick.cancel" request through `gameRequest`, and any change to the banner comes from
 * the caller's new arguments.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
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
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.NativePokemon
import net.valdator.hud.client.expedition.Pill
import net.valdator.hud.client.ui.CubeStyle

/** Pick banner: pokemon heads, the pick title with status pills, the countdown bar and the cancel button. */
@Composable
fun PickBanner(info: PickInfo, accent: Color, left: Long, span: Long) {
    ExpPanel {
        // Drawn first, it shades the panel with the accent at 20% alpha on the left, fading to
        // transparent on the right.
        Box(
            Modifier.fillMaxSize().background(
                Brush.horizontalGradient(listOf(accent.copy(alpha = 0.2f), Color.Transparent))
            )
        )
        Row(
            Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each head adds a 54dp image box followed by its tag, so an empty list shows no heads
            // and leaves more width for the title.
            for (head in info.heads) {
                Box(Modifier.size(54.dp), contentAlignment = Alignment.Center) {
                    // The key gets the "pk-head-" prefix before the tag, and the id gets the
                    // "cobblemon:" namespace before it goes to `NativePokemon`.
                    NativePokemon("pk-head-" + head.tag, "cobblemon:" + head.id, 50.dp, fallbackSize = 28f)
                }
                Text(head.tag, Modifier.padding(end = 8.dp), color = CubeStyle.muted, fontSize = 9.sp)
            }
            // The `weight(1f)` lets this column take all leftover width, so the timer and button
            // keep their fixed widths, and long titles cut off after two lines.
            Column(Modifier.weight(1f)) {
                Text(
                    info.title,
                    color = CubeStyle.text,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                Spacer(Modifier.height(4.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The round and found pills only show when their totals exceed 1, so rounds=3,
                    // round=2 shows "Раунд 2 из 3", while a single round shows no pill.
                    if (info.rounds > 1) Pill("Раунд ${info.round} из ${info.rounds}", accent)
                    if (info.need > 1) Pill("Найдено ${info.found} из ${info.need}", CubeStyle.success)
                    // The stake follows a middle dot only when it has non-blank text, so an empty
                    // or all-space stake shows the opponent alone.
                    if (info.duel) Pill(
                        "Дуэль: ${info.opponent}" + (if (info.stake.isNotBlank()) " · ${info.stake}" else ""),
                        gameGold,
                        icon = "users",
                    )
                    if (info.event) Pill("Событие", gameGold, icon = "star")
                }
            }
            // A negative `left` hides both clock and bar, while zero still shows them with an
            // empty bar.
            if (left >= 0L) {
                Column(Modifier.width(190.dp), horizontalAlignment = Alignment.End) {
                    Text(
                        fmtClock(left),
                        color = if (left < 6000L) CubeStyle.danger else CubeStyle.text,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                    )
                    Spacer(Modifier.height(4.dp))
                    // Share of the remaining time, drawn as a bar that shrinks to the left.
                    val fraction = (left.toFloat() / span).coerceIn(0f, 1f)
                    // For example, left=15000 and span=60000 give a fraction of 0.25, so the inner
                    // bar fills a quarter of the track, and a `left` above `span` clamps to a full
                    // bar.
                    Box(
                        Modifier.fillMaxWidth().height(6.dp)
                            .background(Color(0x66000000), RoundedCornerShape(3.dp))
                    ) {
                        Box(
                            Modifier.fillMaxWidth(fraction).fillMaxHeight()
                                .background(if (left < 6000L) CubeStyle.danger else accent, RoundedCornerShape(3.dp))
                        )
                    }
                }
            }
            Spacer(Modifier.width(12.dp))
            // In a duel the label reads as surrendering, but both labels send the same request.
            ExpButton(
                if (info.duel) "Сдаться" else "Отмена",
                Modifier.width(128.dp),
                "close",
                danger = true,
                height = 32.dp,
                onClick = { gameRequest("mg.pick.cancel") },
            )
        }
    }
}
