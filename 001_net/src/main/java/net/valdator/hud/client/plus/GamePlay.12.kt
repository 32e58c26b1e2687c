/*
 * Renders a quiz screen where the player picks question types, built from the current server
 * message body. The available types, selected set, title, total and duel flag are read once into a
 * QuizInfo. The types are then laid out as cards in rows of six, above a confirm button and a
 * cancel button. Cards never change selection locally: a click only sends a toggle request for
 * that type. What is shown as selected comes solely from the snapshot read when the page is
 * composed.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.gson.JsonArray

import net.valdator.hud.client.expedition.ExpButton
import net.valdator.hud.client.expedition.ExpCard
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.ui.CubeStyle

@Composable
fun QuizPage() {
    // remember has no keys, so this block runs once for the life of the composable, and later
    // changes to the message body are not reread here.
    val info = remember {
        // A missing "types" array becomes an empty list, and every element is read with asString.
        val types = (gmsBody()?.getAsJsonArray("types") ?: JsonArray()).map { it.asString }
        // Turning the list into a set merges duplicates, so the header count is the number of
        // distinct types. A missing array means nothing is selected.
        val selected = gmsBody()?.getAsJsonArray("selected")?.map { it.asString }?.toSet() ?: emptySet()
        // The flag is true only when mode equals "duel" exactly.
        QuizInfo(gMsg("title").ifEmpty { "Выберите типы" }, gInt("total", 12), selected, gStr("mode") == "duel", types)
    }
    // This accent is shared by the page header and the confirm button.
    val accent = accentColorExp(info.title, 45)
    ExpPage(Modifier, icon = "quiz", title = info.title, accent = accent) {
        ExpPanel(Modifier.fillMaxSize()) {
            Column(Modifier.fillMaxSize().padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Выберите типы", Modifier.weight(1f), color = CubeStyle.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    Text("Выбрано: ${info.selected.size}", color = CubeStyle.muted, fontSize = 10.sp)
                }
                // Without types from the server, every known type is offered
                val rows = (info.types.ifEmpty { typeNames.map { it.first } }).chunked(6)
                // With 14 types, chunked(6) gives rows of 6, 6 and 2. The rows split the height
                // equally, and each of the last row's two cards takes half the width.
                rows.forEach { row ->
                    Row(Modifier.fillMaxWidth().weight(1f), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        row.forEach { key ->
                            val sel = key in info.selected
                            // Types without an entry in typeColors fall back to gameAccent.
                            val color = typeColors[key] ?: gameAccent
                            // The click sends only the type key, and sel is not flipped locally.
                            ExpCard(Modifier.weight(1f).fillMaxHeight(), color = color, selected = sel, radius = 10.dp, onClick = {
                                gameRequest("mg.quiz.toggle") { j -> j.addProperty("type", key) }
                            }) {
                                Row(Modifier.fillMaxSize().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    Icon(typeIcons[key] ?: "quiz", null, tint = if (sel) Color.White else Color.White.copy(alpha = 0.85f), modifier = Modifier.size(20.dp))
                                    // The label is the second element of the typeNames pair
                                    // matching the key, or the raw key if none matches.
                                    Text(typeNames.find { it.first == key }?.second ?: key, Modifier.weight(1f), color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                                    // A selected card shows a white circle with a check in its own
                                    // color, and an unselected one shows a faint tinted circle.
                                    Box(Modifier.size(20.dp).background(if (sel) Color.White else color.copy(alpha = 0.4f), CircleShape), contentAlignment = Alignment.Center) {
                                        if (sel) Text("✓", color = color, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                                    }
                                }
                            }
                        }
                    }
                }
                Row(Modifier.fillMaxWidth().height(40.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    // The button is disabled while the snapshot holds no selected type.
                    ExpButton("Подтвердить ответ", Modifier.weight(1f), "check", enabled = info.selected.isNotEmpty(), height = 40.dp, accent = accent, onClick = {
                        gameRequest("mg.quiz.submit")
                    })
                    // Only the label depends on duel mode; both modes send the same cancel
                    // request.
                    ExpButton(if (info.duel) "Сдаться" else "Отмена", Modifier.width(140.dp), "close", danger = true, height = 40.dp, onClick = {
                        gameRequest("mg.pick.cancel")
                    })
                }
            }
        }
    }
}
