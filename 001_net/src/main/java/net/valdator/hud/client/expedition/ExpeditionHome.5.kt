/*
 * Draws the player header of the expedition home screen. A gradient fills the box first, then one
 * row on top shows an experience ring, name, stat bar and result pills. When a previous route
 * exists, the row also shows a panel whose button repeats that route. That route is placed into
 * the first slot in state "EMPTY".
 */
package net.valdator.hud.client.expedition

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.ui.CubeStyle

/**
 * Must be called inside a Box, since it emits two full-size children that stack: the backdrop and
 * then the content row.
 */
@Composable
private fun BoxScope.Hero(accent: Color, player: ExpPlayer, last: ExpLast?, home: ExpHome, category: String, nav: ExpNav, catalog: ExpCatalog) {
    // Emitted before the Row, so it is drawn underneath all header content.
    Box(Modifier.fillMaxSize().background(Brush.horizontalGradient(listOf(accent.copy(alpha = 0.16f), Color(0x070A10)))))
    Row(Modifier.fillMaxSize().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        val accentColor = expAccent
        // The divisor is raised to at least 1 so a zero xpNext cannot divide by zero, and the
        // ratio is clamped for the ring. For example, xp 30 of 120 gives 0.25, and xp 150 with
        // xpNext 0 gives 150, clamped to 1.
        Ring(progress = (player.xp.toFloat() / player.xpNext.coerceAtLeast(1)).coerceIn(0f, 1f), color = accentColor, size = 76.dp, strokeWidth = 6.dp) { heroRingContent(player, this) }
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(7.dp)) {
            Text(player.name, color = CubeStyle.text, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Uses the same clamped ratio as the ring, while the label shows the raw unclamped
            // numbers.
            StatBar("Опыт", (player.xp.toFloat() / player.xpNext.coerceAtLeast(1)).coerceIn(0f,1f), "${player.xp} / ${player.xpNext}", expAccent, Modifier.width(300.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                Pill(player.completed.toString(), Color(0xFF63E6BE), icon = "check")
                Pill(player.failed.toString(), CubeStyle.danger, icon = "skull")
                Pill(player.lootScore.toString(), expGold, icon = "star")
            }
        }
        // With no previous route, the row ends after the stats column.
        if (last != null) {
            // Null when no slot is "EMPTY", which disables the button and switches its label.
            val freeSlot = home.slots.firstOrNull { it.state == "EMPTY" }
            Row(
                Modifier.width(360.dp).fillMaxHeight().padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(Modifier.size(84.dp), contentAlignment = Alignment.TopStart) {
                    IslandBackdrop(category, last.location, Modifier.fillMaxSize(), corner = 0.dp, scale = 1.15f, fill = true)
                }
                Spacer(Modifier.width(8.dp))
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("Прошлый маршрут", color = CubeStyle.muted, fontSize = 9.sp)
                    Text("${last.name} · ${last.hours} ч", color = CubeStyle.text, fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // Repeats the last route in the first free slot, if there is one.
                    val onClick = remember(freeSlot, nav, last, catalog) {
                        {
                            // The button is already disabled without a free slot, but freeSlot is
                            // nullable here, so the check is still required.
                            if (freeSlot != null) startRepeat(nav, freeSlot.index, last, catalog)
                        }
                    }
                    ExpButton(
                        text = if (freeSlot != null) "Повторить" else "Слоты заняты",
                        modifier = Modifier.fillMaxWidth(),
                        icon = "refresh",
                        enabled = freeSlot != null,
                        height = 32.dp,
                        onClick = onClick,
                    )
                }
            }
        }
    }
}
