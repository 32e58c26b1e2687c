/*
 * Renders the staff moderation page from the StaffClient.moderation snapshot, checking in order: a
 * null snapshot, then neither permission flag, then a row of the permitted sections. Section
 * bodies come from ratingsSectionContent and eventsSectionContent, which receive openModal.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.ui.CubeStyle

// The staff moderation page shows a loading or no-access notice,
// or a section for ratings and one for events.
private val EvPink = Color(0xFFFF7ACB)
/**
 * Accent colours mark a section header only while its queue is non-empty; an empty queue passes
 * null instead.
 */
private val EvGold = Color(0xFFFFC34A)

@Composable
fun StaffModerationPage(openModal: (StModal) -> Unit) {
    // Null means the moderation data has not arrived, so the function returns before reading any
    // rows or flags.
    val data = StaffClient.moderation
    if (data == null) { Box(Modifier.fillMaxSize(), Alignment.Center) { Text("Загружаем очередь…", color = CubeStyle.muted, fontSize = 12.sp) }; return }
    val ratings = data.rows("ratings"); val events = data.rows("events")
    if (!data.flag("canRatings") && !data.flag("canEvents")) { Box(Modifier.fillMaxSize(), Alignment.Center) { Text("Нет доступа к модерации", color = CubeStyle.muted, fontSize = 12.sp) }; return }
    // Both sections take weight 1f, so with both permissions each gets half the width; with one,
    // that section fills the row.
    Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        if (data.flag("canRatings")) Section("Оценки обращений · ${ratings.size}", Modifier.weight(1f).fillMaxHeight(), if (ratings.isNotEmpty()) EvGold else null) { ratingsSectionContent(ratings, openModal) }
        if (data.flag("canEvents")) Section("Ивенты · ${events.size}", Modifier.weight(1f).fillMaxHeight(), if (events.isNotEmpty()) EvPink else null) { eventsSectionContent(events, openModal) }
    }
}
