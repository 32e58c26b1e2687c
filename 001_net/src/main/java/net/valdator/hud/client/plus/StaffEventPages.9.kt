/*
 * Shows staff the ratings and events that are waiting for review, and sends moderation commands
 * for them through StaffClient. Each section shows a muted notice when its list is empty, and
 * otherwise a lazy list of cards that receive openModal so they can open dialogs. Each action
 * sends one JSON message on "st.mod.rating" or "st.mod.event", holding the row's ticket or id and
 * a "do" verb. Approvals first check the point count and show an error toast instead of sending
 * when it is not valid.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeStyle

@Composable
private fun ColumnScope.ratingsSection(ratings: List<JsonObject>, openModal: (StModal) -> Unit) {
    if (ratings.isEmpty()) {
        Text("Оценок на проверке нет", color = CubeStyle.muted, fontSize = 11.sp)
        return
    }
    LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each row's key is its "ticket" value; LazyColumn rejects duplicate keys, so two rows
        // with the same ticket would fail while the list is laid out.
        items(ratings, key = { it.int_("ticket") }) { row ->
            RatingCard(row, openModal)
        }
    }
}

@Composable
private fun ColumnScope.eventsSection(events: List<JsonObject>, openModal: (StModal) -> Unit) {
    if (events.isEmpty()) {
        Text("Ивентов на проверке нет", color = CubeStyle.muted, fontSize = 11.sp)
        return
    }
    LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Events are keyed by "id" in the same way, so those ids must be unique within the list.
        items(events, key = { it.int_("id") }) { row ->
            EventCard(row, openModal)
        }
    }
}

// Renders a star count as "<n> ★".
private fun ratingStarLabel(stars: Int): String {
    // The star is first added directly after the number and then given a leading space, so 4
    // becomes "4★" and then "4 ★".
    return "$stars★".replace("★", " ★").trim()
}

private fun changeRating(ticket: Int, stars: Int) {
    StaffClient.send("st.mod.rating") {
        addProperty("ticket", ticket)
        addProperty("do", "change")
        addProperty("stars", stars)
    }
}

private fun approveRating(ticket: Int, wizard: List<String>) {
    // Only the first wizard answer is read: "12" gives 12, while no answer, "abc" or "-3" leads to
    // the toast, and no message is sent.
    val points = wizard.firstOrNull()?.toIntOrNull()
    if (points == null || points < 0) {
        StaffClient.setToast(PlusToast(System.nanoTime().toInt(), false, "Введите число баллов"))
        return
    }
    StaffClient.send("st.mod.rating") {
        addProperty("ticket", ticket)
        addProperty("do", "approve")
        addProperty("points", points)
    }
}

private fun rejectRating(ticket: Int, wizard: List<String>) {
    StaffClient.send("st.mod.rating") {
        addProperty("ticket", ticket)
        addProperty("do", "reject")
    }
}

private fun setEventOnline(id: Int, current: Int) {
    StaffClient.send("st.mod.event") {
        addProperty("id", id)
        addProperty("do", "online")
        addProperty("value", current)
    }
}

private fun setEventHours(id: Int, hours: Int) {
    StaffClient.send("st.mod.event") {
        addProperty("id", id)
        addProperty("do", "hours")
        addProperty("value", hours)
    }
}

private fun approveEvent(id: Int, wizard: List<String>) {
    val points = wizard.firstOrNull()?.toIntOrNull()
    if (points == null || points < 0) {
        StaffClient.setToast(PlusToast(System.nanoTime().toInt(), false, "Введите число баллов"))
        return
    }
    // The message goes out only when the point check above has passed; the rule is the same as for
    // ratings.
    StaffClient.send("st.mod.event") {
        addProperty("id", id)
        addProperty("do", "approve")
        addProperty("points", points)
    }
}

private fun renameEvent(id: Int, wizard: List<String>) {
    StaffClient.send("st.mod.event") {
        addProperty("id", id)
        addProperty("do", "name")
        // With no wizard answers, orEmpty still sends the rename, with an empty name.
        addProperty("name", wizard.firstOrNull().orEmpty())
    }
}

private fun rejectEvent(id: Int, wizard: List<String>) {
    StaffClient.send("st.mod.event") {
        addProperty("id", id)
        addProperty("do", "reject")
    }
}
