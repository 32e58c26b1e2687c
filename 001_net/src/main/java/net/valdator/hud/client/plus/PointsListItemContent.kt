/*
 * Renders one player row of a lazy list from a JSON object, reading its name, boost flag, day,
 * week and total fields. Pressing a button hands the row back through openModal as a Triple of the
 * player name, the same row object and a flag that is true for adding points and false for
 * removing them. The caller decides what the modal shows.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.gson.JsonElement
import com.google.gson.JsonObject

import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType
import net.valdator.hud.client.ui.PlayerHead

/**
 * One row of the staff-points list: head, name, optional boost pill, today/week counts,
 * the total, and the add / remove buttons that open the points modal for this player.
 */
@Composable
internal fun LazyItemScope.PointsListItemContent(
    items: List<JsonElement>,
    index: Int,
    openModal: (Triple<String, JsonObject, Boolean>) -> Unit,
) {
    // Each element must be a JsonObject, otherwise the cast throws; index must lie within items.
    val row = items[index] as JsonObject
    val name = str(row, "name")
    // Fixed 46 dp height keeps rows uniform; the text fields may wrap to two lines inside it.
    Row(Modifier.fillMaxWidth().height(46.dp).clip(RoundedCornerShape(10.dp)).background(Color(0x33000000)).padding(horizontal = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        PlayerHead(name, 28.dp)
        Spacer(Modifier.width(8.dp))
        // Weight 1 lets the name take whatever width the fixed-width parts leave, ellipsizing
        // beyond that.
        Text(name, Modifier.weight(1f), CubeStyle.text, 12.sp, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 2)
        // The spacer is inside the branch, so rows without a boost have no extra gap.
        if (flag(row, "boost")) { SPill("БУСТ", PtViolet, icon = "sparkles"); Spacer(Modifier.width(8.dp)) }
        Text("сегодня ${int_(row, "day")} · неделя ${int_(row, "week")}", color = CubeStyle.muted, fontSize = CubeType.caption, maxLines = 2)
        Spacer(Modifier.width(10.dp))
        // The fixed 62 dp width with end alignment lines totals up across rows.
        Text(int_(row, "total").toString(), Modifier.width(62.dp), PtGold, 14.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.End, maxLines = 2)
        Spacer(Modifier.width(8.dp))
        SButton("Начислить", Modifier.width(110.dp), "check", accent = CubeStyle.success, height = 28.dp, onClick = { openModal(Triple(name, row, true)) })
        Spacer(Modifier.width(6.dp))
        // Removal is disabled while the total is 0 or below, so the modal never opens for taking
        // points from an empty total.
        SButton("Снять", Modifier.width(90.dp), "x", false, true, height = 28.dp, enabled = int_(row, "total") > 0, onClick = { openModal(Triple(name, row, false)) })
    }
}

/**
 * The points modal of one player: adding ([boosts] true) or taking points, an amount and a reason.
 * A missing or non-positive amount, or taking more than [total], shows a toast and sends nothing.
 */
internal fun pointsModal(openModal: (StModal) -> Unit, name: String, boosts: Boolean, total: Int) {
    openModal(StModal(if (boosts) "Начислить баллы: $name" else "Снять баллы: $name", listOf("Сейчас: $total"),
        if (boosts) "Начислить" else "Снять", !boosts, listOf("Баллы", "Причина")) { answers ->
        val points = answers.firstOrNull()?.trim()?.toIntOrNull()
        if (points == null || points <= 0 || (!boosts && points > total)) {
            StaffClient.toast = PlusToast(++StaffClient.counter, false, "Введите число баллов")
            return@StModal
        }
        StaffClient.send(if (boosts) "st.pts.add" else "st.pts.remove") {
            it.addProperty("name", name)
            it.addProperty("points", points)
            it.addProperty("reason", answers.getOrElse(1) { "" }.trim())
        }
    })
}
