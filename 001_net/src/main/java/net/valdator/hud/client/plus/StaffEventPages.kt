/*
 * Helpers for building pages from Gson JSON data: tolerant field readers pull strings, numbers,
 * flags and object lists out of a JsonObject, and time() turns epoch milliseconds into short text.
 * Section wraps content in an ExpPanel under an uppercase heading, and Line lays out one label and
 * value row inside such a section.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType
import net.valdator.hud.client.expedition.ExpCard
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.draw.clip
import net.valdator.hud.client.ui.PlayerHead
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items

/**
 * Opaque ARGB colours, with a leading FF alpha byte.
 */
private val EvPink = Color(0xFFFF7ACB)
private val EvGold = Color(0xFFFFC34A)
private val EvBlue = Color(0xFF4EA7FF)

// Non-positive timestamps are shown as a dash.
internal fun time(ms: Long): String {
    if (ms <= 0L) return "—"
    // Uses the JVM default time zone and omits the year, so a timestamp shows as, for example,
    // 05.03 14:07.
    return SimpleDateFormat("dd.MM HH:mm", Locale.ROOT).format(Date(ms))
}

@Composable
private fun Section(title: String, modifier: Modifier = Modifier, accent: Color? = null, content: @Composable ColumnScope.() -> Unit) {
    ExpPanel(modifier, accent, padding = 12.dp) {
        Column {
            // When no accent is given, the heading falls back to CubeStyle.accent, while ExpPanel
            // receives the null as is.
            Text(title.uppercase(), color = accent ?: CubeStyle.accent, fontSize = CubeType.label, fontWeight = FontWeight.ExtraBold, letterSpacing = 1.5.sp)
            Spacer(Modifier.height(6.dp))
            content()
        }
    }
}

@Composable
private fun Line(label: String, value: String, color: Color = CubeStyle.text) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // The fixed 120dp label width lines values up across rows, and the weighted value takes
        // the remaining width, cut with an ellipsis after two lines.
        Text(label, color = CubeStyle.muted, fontSize = CubeType.body, modifier = Modifier.width(120.dp), maxLines = 2)
        Text(value, color = color, fontSize = 11.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f), overflow = TextOverflow.Ellipsis, maxLines = 2)
    }
}

/*
 * Draws a row of integer chips and passes the clicked value to onPick; the caller holds the
 * selection and must pass the new value back as selected for the highlight to move.
 */
// A row with one selectable chip for each value.
@Composable
internal fun Chips(values: List<Int>, selected: Int, color: Color, label: (Int) -> String = { it.toString() }, onPick: (Int) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
        for (v in values) {
            // More than six values get narrower chips
            val chipW = if (values.size > 6) 34.dp else 46.dp
            // Seven values give 34 dp chips and six give 46 dp, so every chip in one row shares a
            // width.
            ExpCard(modifier = Modifier.height(26.dp).width(chipW), color = color, selected = v == selected, radius = 7.dp, onClick = { onPick(v) }) {
                chipCard(v, selected, label)
            }
        }
    }
}

/*
 * Renders the staff event page from the shared StaffClient.event JSON object, showing a loading
 * notice, a no-access notice or a two-column layout. Both columns are driven by the same "active"
 * object: the left one shows the event header, and the right one passes that object and the modal
 * opener to EventManagement.
 */
// Draws the page body: a loading notice, an access-denied notice,
// or the event sections side by side.
@Composable
fun StaffEventPage(openModal: (StModal) -> Unit) {
    val ev = StaffClient.event
    // A null event shows the loading text and returns early, so later lines can treat ev as
    // non-null.
    if (ev == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Загружаем ивент…", color = CubeStyle.muted, fontSize = 12.sp)
        }
        return
    }
    // Access is checked before "active" is read, so without the allowed flag no event data is
    // shown.
    if (!ev.flag("allowed")) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Нет доступа к учёту ивентов", color = CubeStyle.muted, fontSize = 12.sp)
        }
        return
    }
    // A missing or non-object "active" value yields null, which both sections treat as no running
    // event.
    val active = ev.get("active") as? JsonObject

    Row(
        Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        Section(
            title = if (active == null) "Новый ивент" else "Идёт ивент",
            modifier = Modifier.width(320.dp).fillMaxHeight(),
            accent = if (active != null) EvPink else null
        ) {
            EventSection(active)
        }
        // weight(1f) gives this section all width left after the fixed 320dp header and the 10dp
        // gap.
        Section("Управление", Modifier.weight(1f).fillMaxHeight()) {
            EventPage(active, openModal)
        }
    }
}

/*
 * Renders the staff moderation page from the StaffClient.moderation snapshot, checking in order: a
 * null snapshot, then neither permission flag, then a row of the permitted sections. Section
 * bodies come from ratingsSectionContent and eventsSectionContent, which receive openModal.
 */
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
        if (data.flag("canRatings")) Section("Оценки обращений · ${ratings.size}", Modifier.weight(1f).fillMaxHeight(), if (ratings.isNotEmpty()) EvGold else null) { ratingsSection(ratings, openModal) }
        if (data.flag("canEvents")) Section("Ивенты · ${events.size}", Modifier.weight(1f).fillMaxHeight(), if (events.isNotEmpty()) EvPink else null) { eventsSection(events, openModal) }
    }
}

/*
 * Renders one staff review card for a submitted event, drawn from a JSON row. It shows the
 * organizer's head, the event id and name, the co-organizer, the creation time and the points,
 * then two chip pickers for online count and duration. Chip picks go straight to pointsPicked and
 * hoursPicked, keyed by the event id. The three buttons act only through openModal: each builds an
 * StModal whose onConfirm later calls awardConfirm, renameConfirm or rejectConfirm with that same
 * id.
 */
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
            SPill("${row.int("points")} оч.", EvGold, icon = "star")
        }

        Text("Онлайн на ивенте", color = CubeStyle.muted, fontSize = CubeType.caption)
        // Offers the fixed choices 10 to 50 with row.int("online") as the current value; a pick
        // passes the id and the chosen number to pointsPicked.
        Chips(listOf(10, 20, 30, 40, 50), row.int("online"), EvPink) { setEventOnline(id, it) }
        Text("Длительность, часов", color = CubeStyle.muted, fontSize = CubeType.caption)
        val hours = (1..10).toList()
        // Duration choices run from 1 to 10 inclusive, with the row's hours as the current value;
        // a pick goes to hoursPicked with the id.
        Chips(hours, row.int("hours"), EvBlue) { setEventHours(id, it) }

        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Weight 1.2 against 1 makes this button wider than its two neighbours. Its modal has
            // one "Баллы" field prefilled with the points as text, and confirming passes the id
            // and the modal's result to awardConfirm.
            SButton("Одобрить", modifier = Modifier.weight(1.2f), icon = "check", accent = CubeStyle.success, height = 30.dp, onClick = {
                openModal(
                    StModal(
                        "Одобрить ивент #$id",
                        listOf("Начислить баллы организатору ${row.str("organizer")}. Рекомендуется ${row.int("points")}."),
                        "Начислить",
                        danger = false,
                        fields = listOf("Баллы"),
                        defaults = listOf(row.int("points").toString()),
                        onConfirm = { approveEvent(id, it) },
                    ),
                )
            })
            // The rename modal prefills its single field with the current name and forwards the
            // result to renameConfirm.
            SButton("Название", Modifier.weight(1f), "book-open", false, height = 30.dp, onClick = {
                openModal(
                    StModal(
                        "Название ивента #$id",
                        emptyList(),
                        "Сохранить",
                        danger = false,
                        fields = listOf("Новое название"),
                        defaults = listOf(row.str("name")),
                        onConfirm = { renameEvent(id, it) },
                    ),
                )
            })
            // The reject modal has no fields and is flagged danger on both the button and the
            // dialog; confirming calls rejectConfirm with the id.
            SButton("Отклонить", Modifier.weight(1f), "x", false, danger = true, height = 30.dp, onClick = {
                openModal(
                    StModal(
                        "Отклонить ивент #$id?",
                        listOf("Баллы начислены не будут."),
                        "Отклонить",
                        danger = true,
                        fields = emptyList(),
                        onConfirm = { rejectEvent(id, it) },
                    ),
                )
            })
        }
    }
}

/*
 * Staff event pages are built from small Compose helpers and request builders. A titled column and
 * centered chip labels render the page, with the chip matching the selection highlighted.
 * MutableState setters store user input, and JsonObject extensions copy the current state values
 * into request properties. Submit and cancel each send one fixed command through StaffClient.
 */
@Composable
private fun BoxScope.sectionBody(title: String, content: @Composable ColumnScope.() -> Unit) {
    // The column fills the enclosing Box inside 14dp padding, and children sit 8dp apart below a
    // title capped at two lines.
    Column(Modifier.fillMaxSize().padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(title, color = CubeStyle.text, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 2)
        content()
    }
}

private fun defaultChipLabel(v: Int): String {
    return v.toString()
}

@Composable
private fun BoxScope.chipCard(v: Int, selected: Int, label: (Int) -> String) {
    // Highlighting needs exact equality: with v=3, selected=3 gets text color but selected=4 gets
    // muted.
    val on = v == selected
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(label(v), color = if (on) CubeStyle.text else CubeStyle.muted, fontSize = CubeType.caption,
            fontWeight = FontWeight.Bold, maxLines = 2)
    }
}

/**
 * Each setter only overwrites the state's value, so composables reading that state recompose with
 * the new text.
 */
private fun MutableState<String>.onNameChange(v: String) {
    value = v
}

/**
 * sendName, sendCo and sendKick all write the "name" key, so calling two on one JsonObject keeps
 * only the last value.
 */
private fun JsonObject.sendName(name: MutableState<String>) {
    addProperty("name", name.value)
}

// Sends the toggled value: the request asks for the opposite of the current teleport state.
private fun JsonObject.sendTeleportState(teleport: Boolean) {
    addProperty("on", !teleport)
}

private fun MutableState<String>.onCoChange(v: String) {
    value = v
}

private fun JsonObject.sendCo(co: MutableState<String>) {
    addProperty("name", co.value)
}

private fun MutableState<String>.onKickChange(v: String) {
    value = v
}

private fun JsonObject.sendKick(kick: MutableState<String>) {
    addProperty("name", kick.value)
}

private fun MutableState<String>.onBlockChange(v: String) {
    value = v
}

private fun countLabel(v: Int): String {
    // The count is prefixed with a multiplication sign, so 5 renders as "×5".
    return "\u00d7$v"
}

private fun MutableState<Int>.onCountChange(v: Int) {
    value = v
}

/**
 * Both states are read when this is called, so it must run after the user's last edit; count is
 * stored as a JSON number.
 */
private fun JsonObject.sendBlockAndCount(block: MutableState<String>, count: MutableState<Int>) {
    addProperty("name", block.value)
    addProperty("count", count.value)
}

/**
 * Only the fixed command string is sent, and the list is not read.
 */
private fun submitStaffEvent(it: List<*>) {
    StaffClient.send("st.ev.submit")
}

private fun cancelStaffEvent(it: List<*>) {
    StaffClient.send("st.ev.cancel")
}

/*
 * Shows staff event controls in Compose, choosing between a start form and a read-only summary
 * based on whether an active event JSON object is passed in. The form keeps the typed name in
 * remembered state, and the hold button sends "st.ev.start" once held. The summary reads its
 * fields from the JSON. Small helpers below read and write MutableState values.
 */
// Without an active event: a form to start one; otherwise the event's details.
@Composable
private fun ColumnScope.EventSection(active: JsonObject?) {
    if (active == null) {
        // This state lives only in the null branch, so the typed name is dropped when an event
        // becomes active and this branch leaves composition.
        val name = remember { mutableStateOf("") }
        Text("Запишите ивент, чтобы получить за него баллы после проверки.", color = CubeStyle.muted,
            fontSize = CubeType.body)
        // The field and the button read the same state, so typing relabels the button at once and
        // makes it ready. A whitespace-only name counts as blank.
        FlanField(name.value, { name.onNameChange(it) }, "Название ивента", maxLength = 30)
        StaffHoldButton(
            if (name.value.isBlank()) "Введите название" else "Удерживайте, чтобы начать ивент",
            EvPink, enabled = name.value.isNotBlank(), height = 40.dp,
            onConfirm = { StaffClient.send("st.ev.start") { it.sendName(name) } },
        )
    } else {
        Text(active.str("name"), color = CubeStyle.text, fontSize = 16.sp,
            fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 2)
        Line("Организатор", active.str("organizer"))
        val co = active.str("co")
        // An empty co-host shows "не назначен" in the muted colour instead of a blank line.
        Line("Помощник", co.ifBlank { "не назначен" }, if (active.str("co").isBlank()) CubeStyle.muted else CubeStyle.text)
        Line("Длительность", "${active.int("hours")} ч")
        Line("Участников", active.int("participants").toString(), EvPink)
        // One teleport flag sets both the pill's label and its colour.
        SPill(
            if (active.flag("teleport")) "ТЕЛЕПОРТ ОТКРЫТ" else "ТЕЛЕПОРТ ЗАКРЫТ",
            if (active.flag("teleport")) CubeStyle.success else CubeStyle.muted, icon = "map-pin",
        )
    }
}

/**
 * Writing a state's value schedules recomposition of any composable that read it.
 */
private fun readBlock(delegate: MutableState<String>): String {
    return delegate.value
}

private fun writeCount(delegate: MutableState<Int>, value: Int) {
    delegate.value = value
}

private fun writeBlock(delegate: MutableState<String>, value: String) {
    delegate.value = value
}

private fun readCount(delegate: MutableState<Int>): Int {
    return delegate.value
}

/*
 * Renders the staff controls for a running event from a JsonObject snapshot of it. Each control
 * sends one StaffClient message keyed "st.ev.*" and fills its payload through the lambda that
 * receives the JsonObject. Text fields keep their own remembered state and are cleared right after
 * sending, without waiting for any reply. Submit and cancel go through the caller's openModal, so
 * their messages are sent only from the modal's action.
 */
/** Содержимое секции ивента: телепорт, помощник, исключение, блокировка, проверка и отмена. */
@Composable
private fun EventPage(active: JsonObject?, openModal: (StModal) -> Unit) {
    // A null snapshot means no event is running, so only the hint is shown.
    if (active == null) {
        Text("Когда ивент начнётся, здесь появятся телепорт, помощник, исключение игроков и отправка на проверку.", color = CubeStyle.muted, fontSize = 11.sp)
    } else {
        // The column scrolls because the rows together can exceed the available height.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // The button sends the inverse of this flag. With teleport true it shows the warning
            // colour and sends open=false to close it; with false it sends open=true.
            val tele = flag(active, "teleport")
            val teleColor = if (tele) CubeStyle.warning else EvPink
            StaffHoldButton(if (tele) "Удерживайте: закрыть телепорт на ивент" else "Удерживайте: открыть телепорт на ивент", teleColor, height = 38.dp) {
                StaffClient.send("st.ev.tp") { it.addProperty("open", !tele) }
            }
            // This state is remembered only inside the non-null branch, so typed text is dropped
            // once active becomes null.
            var co by remember { mutableStateOf("") }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                FlanField(co, { co = it }, "Ник помощника", Modifier.weight(1f), 16)
                // Enabled only when a nick is typed and str(active, "co") is blank, so a helper
                // cannot be assigned from here while one is already set.
                SButton("Назначить", Modifier.width(120.dp), "users", false, enabled = co.isNotBlank() && str(active, "co").isBlank(), height = 34.dp) {
                    StaffClient.send("st.ev.co") { it.addProperty("nick", co.trim()) }
                    co = ""
                }
            }
            var kick by remember { mutableStateOf("") }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                FlanField(kick, { kick = it }, "Ник игрока для исключения", Modifier.weight(1f), 16)
                SButton("Исключить", Modifier.width(120.dp), "x", false, danger = true, enabled = kick.isNotBlank(), height = 34.dp) {
                    StaffClient.send("st.ev.kick") { it.addProperty("nick", kick.trim()) }
                    kick = ""
                }
            }
            var block by remember { mutableStateOf("") }
            // The duration starts at 1 and takes only the chip values 1, 3, 5 or 10. It is not
            // reset after a block, so the next block reuses the last choice.
            var blockDays by remember { mutableStateOf(1) }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                FlanField(block, { block = it }, "Ник для блокировки на ивенты", Modifier.weight(1f), 16)
                Chips(listOf(1, 3, 5, 10), blockDays, EvPink, { "$it д" }, { blockDays = it })
                SButton("Блок", Modifier.width(90.dp), "shield", false, danger = true, enabled = block.isNotBlank(), height = 34.dp) {
                    StaffClient.send("st.ev.block") {
                        it.addProperty("nick", block.trim())
                        it.addProperty("days", blockDays)
                    }
                    block = ""
                }
            }
            Spacer(Modifier.height(6.dp))

            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                SButton("Отправить на проверку", Modifier.weight(1f), icon = "check", accent = CubeStyle.success, height = 38.dp) {
                    // The trailing lambda of StModal sends the message with an empty payload, so
                    // nothing is sent unless the modal runs it.
                    openModal(StModal("Отправить ивент на проверку?", listOf("После проверки администратор начислит баллы."), "Отправить", false, emptyList()) { StaffClient.send("st.ev.submit") {} })
                }
                SButton("Отменить ивент", Modifier.weight(1f), "x", false, danger = true, height = 38.dp) {
                    openModal(StModal("Отменить ивент?", listOf("Баллы за него начислены не будут."), "Отменить", true, emptyList()) { StaffClient.send("st.ev.cancel") {} })
                }
            }
        }
    }
}

/*
 * Shows staff the ratings and events that are waiting for review, and sends moderation commands
 * for them through StaffClient. Each section shows a muted notice when its list is empty, and
 * otherwise a lazy list of cards that receive openModal so they can open dialogs. Each action
 * sends one JSON message on "st.mod.rating" or "st.mod.event", holding the row's ticket or id and
 * a "do" verb. Approvals first check the point count and show an error toast instead of sending
 * when it is not valid.
 */
@Composable
private fun ColumnScope.ratingsSection(ratings: List<JsonObject>, openModal: (StModal) -> Unit) {
    if (ratings.isEmpty()) {
        Text("Оценок на проверке нет", color = CubeStyle.muted, fontSize = 11.sp)
        return
    }
    LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each row's key is its "ticket" value; LazyColumn rejects duplicate keys, so two rows
        // with the same ticket would fail while the list is laid out.
        items(ratings, key = { it.int("ticket") }) { row ->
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
        items(events, key = { it.int("id") }) { row ->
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

internal fun changeRating(ticket: Int, stars: Int) {
    StaffClient.send("st.mod.rating") {
        it.addProperty("ticket", ticket)
        it.addProperty("do", "change")
        it.addProperty("stars", stars)
    }
}

internal fun approveRating(ticket: Int, wizard: List<String>) {
    // Only the first wizard answer is read: "12" gives 12, while no answer, "abc" or "-3" leads to
    // the toast, and no message is sent.
    val points = wizard.firstOrNull()?.toIntOrNull()
    if (points == null || points < 0) {
        StaffClient.toast = PlusToast(++StaffClient.counter, false, "Введите число баллов")
        return
    }
    StaffClient.send("st.mod.rating") {
        it.addProperty("ticket", ticket)
        it.addProperty("do", "approve")
        it.addProperty("points", points)
    }
}

internal fun rejectRating(ticket: Int, wizard: List<String>) {
    StaffClient.send("st.mod.rating") {
        it.addProperty("ticket", ticket)
        it.addProperty("do", "reject")
    }
}

private fun setEventOnline(id: Int, current: Int) {
    StaffClient.send("st.mod.event") {
        it.addProperty("id", id)
        it.addProperty("do", "online")
        it.addProperty("value", current)
    }
}

private fun setEventHours(id: Int, hours: Int) {
    StaffClient.send("st.mod.event") {
        it.addProperty("id", id)
        it.addProperty("do", "hours")
        it.addProperty("value", hours)
    }
}

private fun approveEvent(id: Int, wizard: List<String>) {
    val points = wizard.firstOrNull()?.toIntOrNull()
    if (points == null || points < 0) {
        StaffClient.toast = PlusToast(++StaffClient.counter, false, "Введите число баллов")
        return
    }
    // The message goes out only when the point check above has passed; the rule is the same as for
    // ratings.
    StaffClient.send("st.mod.event") {
        it.addProperty("id", id)
        it.addProperty("do", "approve")
        it.addProperty("points", points)
    }
}

private fun renameEvent(id: Int, wizard: List<String>) {
    StaffClient.send("st.mod.event") {
        it.addProperty("id", id)
        it.addProperty("do", "name")
        // With no wizard answers, orEmpty still sends the rename, with an empty name.
        it.addProperty("name", wizard.firstOrNull().orEmpty())
    }
}

private fun rejectEvent(id: Int, wizard: List<String>) {
    StaffClient.send("st.mod.event") {
        it.addProperty("id", id)
        it.addProperty("do", "reject")
    }
}
