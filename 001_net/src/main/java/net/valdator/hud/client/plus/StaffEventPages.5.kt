/*
 * Renders one staff review card for a submitted event, drawn from a JSON row. It shows the
 * organizer's head, the event id and name, the co-organizer, the creation time and the points,
 * then two chip pickers for online count and duration. Chip picks go straight to pointsPicked and
 * hoursPicked, keyed by the event id. The three buttons act only through openModal: each builds an
 * StModal whose onConfirm later calls awardConfirm, renameConfirm or rejectConfirm with that same
 * id.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType
import net.valdator.hud.client.ui.PlayerHead

private val EvPink = Color(0xFFFF7ACB)
private val EvGold = Color(0xFFFFC34A)
private val EvBlue = Color(0xFF4EA7FF)

@Composable
private fun EventCard(row: JsonObject, openModal: (StModal) -> Unit) {
    // id is read once and captured by every chip and button callback, so every action on this card
    // targets the same event.
    val id = row.int("id")
    Column(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
            .background(Color(0x44000000)).padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            PlayerHead(row.str("organizer"), 28.dp)
            Spacer(Modifier.width(8.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text("#$id · ${row.str("name")}", color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                // The co-organizer is added with " + " only when row.str("co") is not blank;
                // organizer A with co B gives "A + B · time", while a blank co gives "A · time".
                Text(row.str("organizer") + (if (row.str("co").isNotBlank()) " + ${row.str("co")}" else "") + " · ${time(row.long("created"))}", color = CubeStyle.muted, fontSize = CubeType.caption, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
            // The points badge shows the row's points, and the approval modal prefills its field
            // with the same number.
            SPill("${row.int("points")} оч.", EvGold, iconId = "star")
        }

        Text("Онлайн на ивенте", color = CubeStyle.muted, fontSize = CubeType.caption)
        // Offers the fixed choices 10 to 50 with row.int("online") as the current value; a pick
        // passes the id and the chosen number to pointsPicked.
        Chips(listOf(10, 20, 30, 40, 50), row.int("online"), EvPink) { pointsPicked(id, it) }
        Text("Длительность, часов", color = CubeStyle.muted, fontSize = CubeType.caption)
        val hours = (1..10).toList()
        // Duration choices run from 1 to 10 inclusive, with the row's hours as the current value;
        // a pick goes to hoursPicked with the id.
        Chips(hours, row.int("hours"), EvBlue) { hoursPicked(id, it) }

        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Weight 1.2 against 1 makes this button wider than its two neighbours. Its modal has
            // one "Баллы" field prefilled with the points as text, and confirming passes the id
            // and the modal's result to awardConfirm.
            SButton("Одобрить", modifier = Modifier.weight(1.2f), iconId = "check", color = CubeStyle.success, height = 30.dp, onClick = {
                openModal(
                    StModal(
                        "Одобрить ивент #$id",
                        listOf("Начислить баллы организатору ${row.str("organizer")}. Рекомендуется ${row.int("points")}."),
                        "Начислить",
                        danger = false,
                        fieldLabels = listOf("Баллы"),
                        fieldValues = listOf(row.int("points").toString()),
                        onConfirm = { awardConfirm(id, it) },
                    ),
                )
            })
            // The rename modal prefills its single field with the current name and forwards the
            // result to renameConfirm.
            SButton("Название", modifier = Modifier.weight(1f), iconId = "book-open", false, height = 30.dp, onClick = {
                openModal(
                    StModal(
                        "Название ивента #$id",
                        emptyList(),
                        "Сохранить",
                        danger = false,
                        fieldLabels = listOf("Новое название"),
                        fieldValues = listOf(row.str("name")),
                        onConfirm = { renameConfirm(id, it) },
                    ),
                )
            })
            // The reject modal has no fields and is flagged danger on both the button and the
            // dialog; confirming calls rejectConfirm with the id.
            SButton("Отклонить", modifier = Modifier.weight(1f), iconId = "x", false, danger = true, height = 30.dp, onClick = {
                openModal(
                    StModal(
                        "Отклонить ивент #$id?",
                        listOf("Баллы начислены не будут."),
                        "Отклонить",
                        danger = true,
                        fieldLabels = emptyList(),
                        onConfirm = { rejectConfirm(id, it) },
                    ),
                )
            })
        }
    }
}
