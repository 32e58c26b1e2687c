/*
 * Formats ticket times and waiting durations for staff views, and maps wait length and status to
 * label text and colour.
 */
package net.valdator.hud.client.plus

import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.expedition.ExpCard
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType

import kotlin.ranges.coerceAtLeast

internal val StAccent = Color(0xFF4EA7FF)
internal val StWarn = Color(0xFFFFB84D)
internal val StGood = Color(0xFF4ADE80)
internal val StBad = Color(0xFFE84B67)

/** The parts of a staff member's day points, each with its caption and colour. */
internal val PointParts = listOf("tickets" to ("Тикеты" to PtGold), "system" to ("Система" to ColSystem),
    "events" to ("Ивенты" to ColEvent), "bonus" to ("Бонус" to PtViolet))

/**
 * Zero or negative times show a dash; other times use the default time zone.
 */
internal fun fmtDate(ms: Long): String =
    if (ms <= 0) "—" else java.text.SimpleDateFormat("dd.MM HH:mm", java.util.Locale.ROOT).format(java.util.Date(ms))

internal fun waited(ms: Long): String {
    // Negative input clamps to 0; for example 3 900 000 ms is 65 min and gives "1 ч 5 мин".
    val min = (ms / 60000L).coerceAtLeast(0L)
    return when {
        min < 1 -> "только что"
        min < 60 -> "$min мин"
        min < 1440 -> "${min / 60} ч ${min % 60} мин"
        else -> "${min / 1440} дн"
    }
}

internal fun waitColor(ms: Long): Color = when {
    ms < 5 * 60_000L -> StGood
    ms < 15 * 60_000L -> StWarn
    else -> StBad
}

/**
 * Any status other than the three listed gets the rejected label.
 */
internal fun statusPill(status: String): Pair<String, Color> = when (status) {
    "OPEN" -> "ОЖИДАЕТ" to StWarn
    "TAKEN" -> "В РАБОТЕ" to StAccent
    "CLOSED" -> "ЗАКРЫТО" to StGood
    else -> "ОТКЛОНЕНО" to StBad
}

/**
 * The staff control panel: hub, ticket queue, one ticket, FAQ, events, moderation, stats and the
 * extra panels the server sends. Every control sends its st.* action through StaffClient.
 */
class StaffScreen : PlusScreenBase() {
    private var tab by mutableStateOf("hub")
    private var modal by mutableStateOf<StModal?>(null)
    private var reply by mutableStateOf("")
    private val statsNav = StatsNav()
    private val pointsNav = PointsNav()
    private val adminNav = AdminNav()
    private val trainSelected = mutableIntStateOf(0)

    /** Opens the ticket page and asks the server for that ticket. */
    fun focus(id: Int) {
        tab = "ticket"
        StaffClient.send("st.ticket") { it.addProperty("id", id) }
    }

    override fun onOpened() {
        StaffClient.send("st.hub")
    }

    override fun onEscape(): Boolean {
        if (modal != null) { modal = null; return true }
        return false
    }

    @Composable
    override fun content() {
        val hub = StaffClient.hub
        Box(Modifier.fillMaxSize().padding(16.dp)) {
            Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Staff Control" + (hub?.let { " — " + it.name } ?: ""), color = CubeStyle.text,
                    fontSize = 16.sp, fontWeight = FontWeight.Bold)
                val tabs = buildList {
                    add(Triple("hub", "Главная", 0))
                    add(Triple("tickets", "Тикеты", hub?.open ?: 0))
                    add(Triple("ticket", "Тикет", 0))
                    add(Triple("faq", "FAQ", 0))
                    add(Triple("event", "Ивент", 0))
                    add(Triple("moderation", "Проверка", (hub?.pendingRatings ?: 0) + (hub?.pendingEvents ?: 0)))
                    add(Triple("stats", "Статистика", 0))
                    if (hub?.canPoints == true) add(Triple("points", "Баллы", 0))
                    if (hub?.canAdmin == true) add(Triple("admin", "Админ", 0))
                    add(Triple("extra", "Панели", 0))
                }
                Segmented(tabs, tab, StAccent) { id ->
                    tab = id
                    when (id) {
                        "tickets" -> StaffClient.send("st.tickets")
                        "faq" -> StaffClient.send("st.faq") { it.addProperty("ticket", StaffClient.ticket?.id ?: 0) }
                        "event" -> StaffClient.send("st.event")
                        "moderation" -> StaffClient.send("st.moderation")
                        "stats" -> statsNav.request()
                        "points" -> pointsNav.open(pointsNav.section)
                        "admin" -> adminNav.open(adminNav.section)
                    }
                }
                Box(Modifier.fillMaxWidth().weight(1f)) {
                    when (tab) {
                        "hub" -> HubPage(hub)
                        "tickets" -> TicketsPage()
                        "ticket" -> TicketPage()
                        "faq" -> FaqPage()
                        "event" -> StaffEventPage { modal = it }
                        "moderation" -> StaffModerationPage { modal = it }
                        "stats" -> StatsPage()
                        "points" -> PointsPage()
                        "admin" -> AdminPage()
                        else -> ExtraPage()
                    }
                }
            }
            modal?.let { ModalBox(it) }
            PlusToastHost(StaffClient.toast)
        }
    }

    @Composable
    private fun HubPage(hub: StHub?) {
        Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            if (hub == null) { Text("Загрузка…", color = CubeStyle.muted); return@Column }
            Text("Открыто: ${hub.open} · В работе: ${hub.taken}", color = CubeStyle.text, fontSize = CubeType.body)
            hub.stat?.let {
                Text("Взято ${it.taken} · закрыто ${it.closed} · отклонено ${it.rejected} · рейтинг ${"%.2f".format(it.rating)} · баллы ${it.points}",
                    color = CubeStyle.text, fontSize = CubeType.body)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                if (hub.canAdmin) SButton("Админ", height = 30.dp) { tab = "admin"; adminNav.open("overview") }
                if (hub.canAdmin) SButton("Команда", height = 30.dp) { tab = "admin"; adminNav.open("staff") }
                if (hub.canPoints) SButton("Баллы", height = 30.dp) { tab = "points"; pointsNav.open("points") }
                if (hub.canPoints) SButton("Формула", height = 30.dp) { tab = "points"; pointsNav.open("formula") }
                if (hub.canPoints) SButton("x2", height = 30.dp) { tab = "points"; pointsNav.open("x2") }
            }
            for (m in hub.team) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(m.name, color = CubeStyle.text, fontSize = CubeType.body)
                    SPill(m.state, if (m.state == "ONLINE") StGood else CubeStyle.muted)
                    SButton("Карточка", primary = false, height = 24.dp) { statsNav.openMember(m.name); statsNav.section = "member"; tab = "stats" }
                }
            }
        }
    }

    @Composable
    private fun TicketsPage() {
        val list = StaffClient.tickets
        Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            if (list == null) { Text("Загрузка…", color = CubeStyle.muted); return@Column }
            if (list.denied) { Text("Нет доступа", color = StBad); return@Column }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                for ((status, label) in listOf("OPEN" to "Ожидают (${list.countOpen})", "TAKEN" to "В работе (${list.countTaken})")) {
                    SButton(label, primary = list.status == status, height = 28.dp) {
                        StaffClient.send("st.tickets") { it.addProperty("status", status); it.addProperty("mine", list.mine); it.addProperty("filter", list.filter); it.addProperty("page", 0) }
                    }
                }
                SButton(if (list.mine) "Все" else "Мои", primary = false, height = 28.dp) {
                    StaffClient.send("st.tickets") { it.addProperty("status", list.status); it.addProperty("mine", !list.mine); it.addProperty("filter", list.filter); it.addProperty("page", 0) }
                }
                Text("${list.page + 1}/${list.pages}", color = CubeStyle.muted, fontSize = CubeType.body)
                if (list.page + 1 < list.pages) SButton("»", primary = false, height = 28.dp) {
                    StaffClient.send("st.tickets") { it.addProperty("status", list.status); it.addProperty("mine", list.mine); it.addProperty("filter", list.filter); it.addProperty("page", list.page + 1) }
                }
            }
            for (t in list.items) {
                val (label, color) = statusPill(t.status)
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("#${t.id}", color = CubeStyle.text, fontSize = CubeType.body, fontWeight = FontWeight.Bold)
                    Text(t.player, color = CubeStyle.text, fontSize = CubeType.body)
                    SPill(label, color)
                    Text(waited(System.currentTimeMillis() - t.created), color = waitColor(System.currentTimeMillis() - t.created), fontSize = CubeType.caption)
                    Text(t.msg, color = CubeStyle.muted, fontSize = CubeType.body, maxLines = 1, modifier = Modifier.weight(1f))
                    SButton("Открыть", primary = false, height = 24.dp) { focus(t.id) }
                }
            }
        }
    }

    @Composable
    private fun TicketPage() {
        val t = StaffClient.ticket
        Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            if (t == null) { Text("Тикет не выбран", color = CubeStyle.muted); return@Column }
            val row = t.row
            if (t.missing || row == null) { Text("Тикет #${t.id} не найден", color = StBad); return@Column }
            val (label, color) = statusPill(row.status)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("#${row.id} · ${row.player}", color = CubeStyle.text, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                SPill(label, color)
                SPill(if (t.playerOnline) "В СЕТИ" else "НЕ В СЕТИ", if (t.playerOnline) StGood else CubeStyle.muted)
            }
            Text(row.msg, color = CubeStyle.text, fontSize = CubeType.body)
            Text("Создан ${fmtDate(row.created)}" + (if (row.mod.isNotBlank()) " · ${row.mod}" else ""), color = CubeStyle.muted, fontSize = CubeType.caption)
            for (h in t.history) Text("${fmtDate(h.time)} ${h.author}: ${h.text}", color = CubeStyle.text, fontSize = CubeType.body)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                if (t.canTake) SButton("Взять", height = 28.dp) { ticketAction("take", t.id) }
                if (t.canTeleport) SButton("ТП", primary = false, height = 28.dp) { ticketAction("tp", t.id) }
                if (t.canRedirect) SButton("Передать", primary = false, height = 28.dp) { ticketAction("redirect", t.id) }
                if (t.canClose) SButton("Закрыть", height = 28.dp) { ticketAction("close", t.id) }
                if (t.canReject) SButton("Отклонить", danger = true, height = 28.dp) { ticketAction("reject", t.id) }
                SButton("FAQ", primary = false, height = 28.dp) {
                    tab = "faq"
                    StaffClient.send("st.faq") { it.addProperty("ticket", t.id) }
                }
            }
            if (t.canReply) {
                FlanField(reply, { reply = it }, "Ответ игроку", maxLength = 256)
                SButton("Отправить", enabled = reply.isNotBlank(), height = 28.dp) {
                    val text = reply
                    StaffClient.send("st.ticket.reply") { it.addProperty("id", t.id); it.addProperty("text", text) }
                    reply = ""
                }
            }
        }
    }

    private fun ticketAction(action: String, id: Int) {
        StaffClient.send("st.ticket.$action") { it.addProperty("id", id) }
    }

    @Composable
    private fun FaqPage() {
        val faq = StaffClient.faq
        Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            if (faq == null) { Text("Загрузка…", color = CubeStyle.muted); return@Column }
            for (f in faq.items) {
                Text(f.title, color = CubeStyle.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                Text(f.body, color = CubeStyle.text, fontSize = CubeType.body)
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("${f.author} · +${f.helpful} / -${f.unhelpful}", color = CubeStyle.muted, fontSize = CubeType.caption)
                    if (faq.ticket > 0) SButton("Ответить этим", primary = false, height = 24.dp) {
                        StaffClient.send("st.faq.use") { it.addProperty("id", f.id); it.addProperty("ticket", faq.ticket) }
                    }
                    if (f.canRemove) SButton("Удалить", danger = true, height = 24.dp) {
                        StaffClient.send("st.faq.remove") { it.addProperty("id", f.id) }
                    }
                }
            }
        }
    }

    /** The stats sections of StatsNav: top, day points, week activity, events and one member. */
    @Composable
    private fun StatsPage() {
        val nav = statsNav
        // The last section other than top and member is kept in StaffClient.stats.
        val data = StaffClient.stats?.takeIf { it.str("section") == nav.section }
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Segmented(listOf(Triple("top", "Топ", 0), Triple("points", "Баллы за день", 0), Triple("compare", "Неделя", 0),
                Triple("events", "Ивенты", 0), Triple("member", "Сотрудник", 0)), nav.section, StAccent) { nav.request(it) }
            if (nav.section == "points" || nav.section == "compare") Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                val back = if (nav.section == "points") nav.day else nav.week
                SButton("‹ Раньше", primary = false, height = 26.dp) { if (nav.section == "points") nav.day++ else nav.week++; nav.request() }
                Text(if (back == 0) "сейчас" else "-$back", color = CubeStyle.muted, fontSize = CubeType.body)
                SButton("Позже ›", primary = false, enabled = back > 0, height = 26.dp) { if (nav.section == "points") nav.day-- else nav.week--; nav.request() }
                if (nav.section == "points") for ((_, part) in PointParts) SPill(part.first, part.second)
            }
            Box(Modifier.fillMaxWidth().weight(1f)) {
                when (nav.section) {
                    "top" -> {
                        val items = StaffClient.statsTop?.rows("rows").orEmpty()
                        val row = remember(items) { TopPageItemContent(items, nav) }
                        Rows(items) { with(row) { invoke(it) } }
                    }
                    "points" -> {
                        val items = data?.rows("rows").orEmpty()
                        val max = (items.maxOfOrNull { it.int("total") } ?: 0).coerceAtLeast(1).toFloat()
                        val row = remember(items) { pointsPageItem(items, PointParts, max) }
                        Rows(items) { row(it) }
                    }
                    "compare" -> {
                        val items = data?.rows("rows").orEmpty()
                        val max = items.flatMap { longs(it, "days") }.maxOrNull()?.toFloat() ?: 0f
                        val row = remember(items) { ActivityPageRowContent(items, max, data?.int("today") ?: -1) }
                        Rows(items) { row(this, it) }
                    }
                    "events" -> {
                        val items = data?.rows("rows").orEmpty()
                        Rows(items) { StaffStatsPageEventsItem(items, it) }
                    }
                    else -> Column(Modifier.verticalScroll(rememberScrollState())) { StaffClient.statsMember?.let { JsonLines(it) } }
                }
            }
        }
    }

    /** The points sections of PointsNav: the points list with its modal, boosts, formula and x2. */
    @Composable
    private fun PointsPage() {
        val nav = pointsNav
        val items = StaffClient.extra["st.points"]?.rows("rows").orEmpty()
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Segmented(listOf(Triple("points", "Баллы", 0), Triple("boosts", "Бусты", 0), Triple("formula", "Формула", 0), Triple("x2", "x2", 0)),
                nav.section, PtGold) { nav.open(it) }
            Box(Modifier.fillMaxWidth().weight(1f)) {
                when (nav.section) {
                    "points" -> Rows(items) {
                        PointsListItemContent(items, it) { (name, row, add) ->
                            (if (add) PointsListOpenModalTrue({ modal = it }, name, row) else PointsListOpenModalFalse({ modal = it }, name, row))()
                        }
                    }
                    "boosts" -> Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        val row = remember(items, nav) { BoostsPageItemContent(items, nav) }
                        Box(Modifier.width(260.dp).fillMaxHeight()) { Rows(items) { row(this, it) } }
                        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) { StaffClient.extra["st.boostcard"]?.let { JsonLines(it) } }
                    }
                    else -> Column(Modifier.verticalScroll(rememberScrollState())) {
                        StaffClient.extra[if (nav.section == "formula") "st.formuladata" else "st.x2data"]?.let { JsonLines(it) }
                    }
                }
            }
        }
    }

    /** The admin sections of AdminNav: the overview and the staff list with one member's card. */
    @Composable
    private fun AdminPage() {
        val nav = adminNav
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Segmented(listOf(Triple("overview", "Обзор", 0), Triple("staff", "Состав", 0)), nav.section, AdRed) { nav.open(it) }
            Box(Modifier.fillMaxWidth().weight(1f)) {
                if (nav.section == "overview") Column(Modifier.verticalScroll(rememberScrollState())) { StaffClient.extra["st.admin"]?.let { JsonLines(it) } }
                else Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    val items = StaffClient.extra["st.stafflist"]?.rows("rows").orEmpty()
                    Box(Modifier.width(260.dp).fillMaxHeight()) {
                        Rows(items) {
                            val name = items[it].str("name")
                            ExpCard(Modifier.fillMaxWidth().height(44.dp), AdRed, selected = nav.member == name, corner = 9.dp, onClick = { nav.pick(name) }) {
                                StaffRowContent(name, items[it])
                            }
                        }
                    }
                    Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) { StaffClient.extra["st.membercard"]?.let { JsonLines(it) } }
                }
            }
        }
    }

    /** The other panels the server sends: PvP permissions, training, news and the rest as lines. */
    @Composable
    private fun ExtraPage() {
        val shown = setOf("st.points", "st.boostcard", "st.formuladata", "st.x2data", "st.admin", "st.stafflist", "st.membercard")
        val pvp = StaffClient.extra["st.pvpdata"]?.rows("rows").orEmpty()
        val training = StaffClient.extra["st.traindata"]?.rows("rows").orEmpty()
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            if (pvp.isNotEmpty()) Box(Modifier.fillMaxWidth().weight(1f)) {
                val row = remember(pvp) { StaffPvpItemContent(pvp) }
                Rows(pvp) { row(this, it) }
            }
            for (r in training) SButton("#${r.int("id")} ${r.str("name")}", primary = trainSelected.intValue == r.int("id"), height = 26.dp,
                onClick = StaffTrainingRowAction(r, trainSelected))
            Column(Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState())) {
                val rest = StaffClient.extra.filterKeys { it !in shown && it != "st.pvpdata" && it != "st.traindata" }
                if (rest.isEmpty() && pvp.isEmpty() && training.isEmpty()) Text("Нет данных", color = CubeStyle.muted)
                for ((k, o) in rest) {
                    Text(k, color = StAccent, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    JsonLines(o)
                }
            }
        }
    }

    /** A lazy list of [items], one [row] per index, or a muted line when there are none. */
    @Composable
    private fun Rows(items: List<JsonObject>, row: @Composable LazyItemScope.(Int) -> Unit) {
        if (items.isEmpty()) { Text("Нет данных", color = CubeStyle.muted, fontSize = CubeType.body); return }
        LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            items(items.size) { row(it) }
        }
    }

    /** Shows a raw panel object one member a line; rows with a name get a card button. */
    @Composable
    private fun JsonLines(o: JsonObject) {
        for ((k, v) in o.entrySet()) {
            if (k == "v" || k == "t") continue
            if (v.isJsonArray) {
                Text("$k:", color = CubeStyle.muted, fontSize = CubeType.body)
                for (e in v.asJsonArray) {
                    val name = if (e.isJsonObject) e.asJsonObject.str("name") else ""
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(e.toString(), color = CubeStyle.text, fontSize = CubeType.caption, maxLines = 1, modifier = Modifier.weight(1f))
                        if (name.isNotBlank()) SButton(name, primary = false, height = 22.dp) {
                            StaffClient.send("st.stats") { it.addProperty("section", "member"); it.addProperty("name", name) }
                        }
                    }
                }
            } else {
                Text("$k: $v", color = CubeStyle.text, fontSize = CubeType.body)
            }
        }
    }

    @Composable
    private fun ModalBox(m: StModal) {
        val values = remember(m) { mutableStateListOf<String>().apply { m.fields.indices.forEach { add(m.defaults.getOrElse(it) { "" }) } } }
        Box(Modifier.fillMaxSize().background(Color(0xAA000000)), contentAlignment = Alignment.Center) {
            Column(Modifier.width(420.dp).background(Color(0xFF161B22)).padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(m.title, color = CubeStyle.text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                for (l in m.lines) Text(l, color = CubeStyle.muted, fontSize = CubeType.body)
                m.fields.forEachIndexed { i, f -> FlanField(values[i], { values[i] = it }, f) }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    SButton("Отмена", primary = false, height = 30.dp) { modal = null }
                    SButton(m.confirm, danger = m.danger, height = 30.dp) {
                        modal = null
                        m.onConfirm(values.toList())
                    }
                }
            }
        }
    }
}
