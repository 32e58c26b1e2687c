/*
 * Renders one staff rating entry from a JSON row as a rounded card. The card shows a header with
 * the moderator's head, the ticket number, the rater and time, and a points pill, then the
 * message, optional history, a 1–5 star chip row and two action buttons. Star picks go straight to
 * ratingPick. Both buttons only build an StModal and hand it to openModal, so approveConfirm or
 * rejectConfirm run only from the modal's onOk callback, keyed by the same ticket.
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

/**
 * One colour shared by the points pill and the star chips so both show the same accent.
 */
private val EvGold = Color(0xFFFFC34A)

@Composable
fun RatingCard(row: JsonObject, openModal: (StModal) -> Unit) {
    // Read once and captured by every callback below, so the chip pick and both modals act on the
    // same ticket even when their lambdas fire later.
    val ticket = int_(row, "ticket")
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(Color(0x44000000))
            .padding(10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            PlayerHead(str(row, "moderator"), 28.dp)
            Spacer(Modifier.width(8.dp))
            // weight(1f) gives this column whatever width is left between the head and the pill,
            // so long names ellipsize instead of pushing the pill aside.
            Column(Modifier.weight(1f)) {
                Text(
                    "#$ticket · ${str(row, "moderator")}",
                    color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis, maxLines = 2
                )
                Text(
                    "Оценил ${str(row, "player")} · ${time(row.long("created"))}", color = CubeStyle.muted,
                    fontSize = CubeType.caption,
                    overflow = TextOverflow.Ellipsis, maxLines = 2
                )
            }
            SPill("${int_(row, "points")} оч.", EvGold, icon = "star")
        }
        Text(
            str(row, "message"), color = CubeStyle.text, fontSize = CubeType.body,
            overflow = TextOverflow.Ellipsis, maxLines = 2
        )
        // A blank or whitespace-only history skips the Text, so the spaced column leaves no empty
        // gap.
        if (str(row, "history").isNotBlank())
            Text(
                str(row, "history"), color = CubeStyle.muted, fontSize = CubeType.caption,
                overflow = TextOverflow.Ellipsis, maxLines = 3
            )
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Оценка", color = CubeStyle.muted, fontSize = CubeType.body)
            // The row's stars value marks the selected chip among 1 to 5; picking 4, for example,
            // calls changeRating(ticket, 4).
            Chips(listOf(1, 2, 3, 4, 5), int_(row, "stars"), EvGold, { "$it ★" }, { changeRating(ticket, it) })
        }
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            SButton(
                "Одобрить", Modifier.weight(1f), "check", height = 30.dp, accent = CubeStyle.success
            ) {
                // Passes one label and the row's points as a string in two single-item lists.
                // Whatever value onOk receives is forwarded with the ticket to approveConfirm.
                openModal(
                    StModal(
                        "Одобрить оценку #$ticket", listOf(
                            "Начислить баллы сотруднику ${str(row, "moderator")}. Рекомендуется ${
                                int_(
                                    row,
                                    "points"
                                )
                            }."
                        ),
                        "Начислить", false, listOf("Баллы"),
                        listOf(int_(row, "points").toString()),
                        { approveRating(ticket, it) }
                    )
                )
            }
            SButton(
                "Отклонить", Modifier.weight(1f), "x", false, danger = true, height = 30.dp
            ) {
                // An empty list stands where the approve modal passes its label list, and the
                // fourth argument is true here but false there.
                openModal(
                    StModal(
                        "Отклонить оценку #$ticket?", listOf(
                            "Оценка не попадёт в рейтинг, баллы не начислятся."
                        ), "Отклонить", true, emptyList(), onConfirm = { rejectRating(ticket, it) })
                )
            }
        }
    }
}
