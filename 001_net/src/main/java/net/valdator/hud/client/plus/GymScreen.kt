/*
 * The gym browser, with its private helpers: colours (shared with the other gym screens) and labels
 * for Pokémon types and the two servers, Gson field readers, and text formatters. The readers turn an absent or JSON-null
 * field into 0, false, an empty string or an empty list, so the formatters below get defaults
 * instead of nulls.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.ranges.coerceAtLeast
import net.minecraft.class_310
import net.valdator.hud.client.expedition.AmbientParticles
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.ExpTypeIcon
import net.valdator.hud.client.expedition.expTypeColor
import net.valdator.hud.client.expedition.expTypeName
import net.valdator.hud.client.ui.CubeButton
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.PlayerHead

internal val GymGreen = Color(0xFF4ADE80)
internal val GymRed = Color(0xFFE84B67)
internal val GymGold = Color(0xFFFFC34A)
internal val GymBlue = Color(0xFF4EA7FF)

/** Короткое имя сервера. */
private fun serverLabel(server: String) = if (server == "ruby") "РУБИН" else "САПФИР"

/**
 * Any server other than "ruby" gets blue, matching the fallback label in serverLabel.
 */
private fun serverColor(server: String) = if (server == "ruby") GymRed else GymBlue

/** Colours come from the shared type kit of the expedition screens. */
private fun typeColor(type: String) = expTypeColor(type)

private fun JsonObject.strings(key: String): List<String> =
    (get(key) as? JsonArray)?.map { it.asString }.orEmpty()

/**
 * A negative rate means no rate and gives an empty suffix, while 57 gives " · винрейт 57%".
 */
private fun rateText(rate: Int): String = if (rate < 0) "" else " · винрейт $rate%"

/* Dates are formatted by the shared fmtDate of the plus screens (StaffScreen.kt). */

private fun left(ms: Long): String {
    // Division truncates, and the floor of 1 makes 30000 ms show "1 мин" instead of "0 мин".
    val min = (ms / 60000).coerceAtLeast(1)
    // For example, 3900000 ms is 65 minutes, which shows as "1 ч 5 мин".
    return if (min >= 60) "${min / 60} ч ${min % 60} мин" else "$min мин"
}

/**
 * The gym browser. It shows the "gym.data" snapshot that GymClient keeps: the gyms on the left, and
 * for the picked one its members with a challenge button, the player's open challenges (accept,
 * reject or cancel) and the player's recent gym battles.
 */
class GymScreen : PlusScreenBase(1200f, 800f) {
    /** The gym type the player clicked in the list. */
    private var picked by mutableStateOf("")

    /** The type of the gym whose details are shown: the picked one while listed, else the first. */
    val detailType: String
        get() {
            val types = GymClient.data["gym.data"]?.let { rows(it, "gyms") }.orEmpty().map { str(it, "type") }
            return if (picked in types) picked else types.firstOrNull() ?: ""
        }

    override fun onEscape(): Boolean {
        if (GymClient.error != null) { GymClient.error = null; return true }
        return false
    }

    @Composable
    override fun content() {
        val data = GymClient.data["gym.data"]
        val gyms = data?.let { rows(it, "gyms") }.orEmpty()
        val type = detailType
        val gym = gyms.firstOrNull { str(it, "type") == type }
        val color = typeColor(type)
        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color(0xCC05070B), Color(0xB0090D12), Color(0xCC05070B))))) {
            AmbientParticles(color, 26)
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(Modifier.width(980.dp).height(644.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Row(Modifier.fillMaxWidth().height(48.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("ГИМЫ", Modifier.weight(1f), color = CubeStyle.text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                        CubeButton("Закрыть", "close") { class_310.method_1551().method_1507(null) }
                    }
                    if (data == null) {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Text("Загружаем гимы…", color = CubeStyle.muted, fontSize = 12.sp)
                        }
                    } else {
                        Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            LazyColumn(Modifier.width(300.dp).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                items(gyms) { GymCard(it) }
                            }
                            Column(Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                if (gym != null) Detail(data, gym, color)
                            }
                        }
                    }
                }
            }
            GymClient.error?.let { error ->
                Box(Modifier.fillMaxSize().background(Color(0xCC000000)), contentAlignment = Alignment.Center) {
                    ExpPanel(Modifier.width(520.dp), GymRed, true, 14.dp) {
                        Column(Modifier.padding(26.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                            Text(str(error, "title"), color = GymRed, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                            for (line in error.strings("lines")) Text("• $line", color = CubeStyle.text, fontSize = 11.sp)
                            SButton("Понятно", Modifier.fillMaxWidth(), height = 44.dp, accent = GymRed) { GymClient.error = null }
                        }
                    }
                }
            }
            PlusToastHost(GymClient.toast)
        }
    }

    /** One gym in the list: type badge, name, server and state; a click shows its details. */
    @Composable
    private fun GymCard(gym: JsonObject) {
        val type = str(gym, "type")
        val on = type == detailType
        val tone = typeColor(type)
        Row(
            Modifier.fillMaxWidth().height(64.dp).clip(RoundedCornerShape(12.dp))
                .background(if (on) tone.copy(alpha = 0.18f) else Color(0x55000000))
                .border(if (on) 2.dp else 1.dp, if (on) tone else CubeStyle.border, RoundedCornerShape(12.dp))
                .clickable { picked = type }.padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ExpTypeIcon(type, 30.dp)
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(str(gym, "name").ifBlank { expTypeName(type) + " гим" }, color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(if (flag(gym, "open")) "принимает вызовы" else "закрыт", color = if (flag(gym, "open")) GymGreen else CubeStyle.muted, fontSize = 10.sp, maxLines = 1)
            }
            SPill(serverLabel(str(gym, "server")), serverColor(str(gym, "server")))
        }
    }

    /** The picked gym: header, members, open challenges and recent battles. */
    @Composable
    private fun ColumnScope.Detail(data: JsonObject, gym: JsonObject, color: Color) {
        val type = str(gym, "type")
        ExpPanel(Modifier.fillMaxWidth().height(78.dp), color, padding = 14.dp) {
            Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(expTypeName(type) + " гим · " + serverLabel(str(gym, "server")), color = color, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                    Text("Лидер: ${str(gym, "leader").ifBlank { "нет" }} · победы ${gym.int("wins")} · поражения ${gym.int("losses")}" + rateText(gym.get("winRate")?.takeIf { !it.isJsonNull }?.asInt ?: -1),
                        color = CubeStyle.muted, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    val rules = gym.strings("rules")
                    if (rules.isNotEmpty()) Text("Запреты: " + rules.joinToString(", "), color = CubeStyle.muted, fontSize = 10.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
        }
        val challenges = rows(data, "challenges")
        LazyColumn(Modifier.fillMaxWidth().weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            item { Caption("Состав гима") }
            items(rows(gym, "members"), key = { "m-" + str(it, "id") }) { person ->
                Box(Modifier.fillMaxWidth().height(64.dp).clip(RoundedCornerShape(12.dp)).background(Color(0x55000000))) {
                    ChallengeTabItemContent(person, flag(gym, "open") && flag(data, "canChallenge"), color, this@GymScreen)()
                }
            }
            if (challenges.isNotEmpty()) item { Caption("Вызовы") }
            items(challenges, key = { "c-" + str(it, "id") }) { ChallengeRow(it) }
            val history = rows(data, "history")
            if (history.isNotEmpty()) item { Caption("Последние бои") }
            items(history.size) { GymHistoryRow(history[it]) }
        }
    }

    @Composable
    private fun Caption(text: String) = Text(text.uppercase(), color = CubeStyle.muted, fontSize = 10.sp, fontWeight = FontWeight.Bold)

    /** A challenge to or from the player: who, which gym, time left, and the actions it allows. */
    @Composable
    private fun ChallengeRow(c: JsonObject) {
        val incoming = flag(c, "incoming")
        Row(
            Modifier.fillMaxWidth().height(60.dp).clip(RoundedCornerShape(12.dp)).background(Color(0x55000000))
                .border(1.dp, GymGold.copy(alpha = 0.5f), RoundedCornerShape(12.dp)).padding(horizontal = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            PlayerHead(str(c, if (incoming) "challenger" else "defender"), 34.dp)
            Column(Modifier.weight(1f)) {
                Text(if (incoming) "${str(c, "challenger")} бросает вам вызов" else "Вы вызвали ${str(c, "defender")}",
                    color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text("${expTypeName(str(c, "type"))} гим · осталось ${left(c.long("left"))}", color = CubeStyle.muted, fontSize = 10.sp, maxLines = 1)
            }
            if (incoming) {
                SButton("Принять", Modifier.width(110.dp), "check", height = 34.dp, accent = GymGreen, onClick = AcceptChallengeAction(c))
                SButton("Отклонить", Modifier.width(110.dp), primary = false, danger = true, height = 34.dp, onClick = RejectChallengeAction(c))
            } else {
                SButton("Отменить", Modifier.width(110.dp), primary = false, height = 34.dp, onClick = CancelChallengeAction(c))
            }
        }
    }
}

// One row of the gym match history list: result, opponent, gym type and date.
@Composable
private fun GymHistoryRow(h: JsonObject) {
    val won = flag(h, "won"); val col = if (won) GymGreen else GymRed
    Row(
        Modifier.fillMaxWidth().height(60.dp).clip(RoundedCornerShape(12.dp))
            .background(col.copy(alpha = 0.10f)).border(1.dp, col.copy(alpha = 0.4f), RoundedCornerShape(12.dp))
            .padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(width = 8.dp, height = 36.dp).background(col, RoundedCornerShape(4.dp)))
        Spacer(Modifier.width(14.dp))
        PlayerHead(str(h, "opponent"), 34.dp)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(if (won) "Победа" else "Поражение", color = col, fontSize = 12.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            // An unknown gym type shows as the raw type string.
            Text("против ${str(h, "opponent")} · ${expTypeName(str(h, "type"))} гим", color = CubeStyle.muted, fontSize = 11.sp, maxLines = 1)
        }
        // The at field is read as a long and formatted by fmtDate. The weighted column before
        // it keeps this date pinned to the right edge.
        Text(fmtDate(h.long("at")), color = CubeStyle.muted, fontSize = 10.sp, maxLines = 1)
    }
}
