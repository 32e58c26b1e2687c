/*
 * Reads fields out of event-state JSON objects, falling back to defaults, and draws shared
 * event-panel pieces from them: cards, fact tiles, empty placeholders, a minutes:seconds clock,
 * the host tool card and the NPC dialog. Every composable reads localGameTheme.current and
 * branches on its style. DEFAULT gets its own look, and other styles adjust padding, corners,
 * borders and font size. The host card and the NPC dialog share EventClient.npcOpen: the card's
 * NPC button sets it, the dialog shows while it is true, and the backdrop or close button clears
 * it. Host actions go out through EventClient.send as strings built from the caller's prefix, such
 * as prefix plus ".h.npc.create".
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.ui.CubeStyle

/**
 * A missing key and a JSON null both give the empty string, so callers can interpolate the result
 * without null checks.
 */
fun JsonObject.evStr(key: String): String =
    get(key)?.let { if (it.isJsonNull) null else it.asString } ?: ""

/**
 * A missing or null key gives 0, so an absent coordinate and a real 0 look the same to callers.
 */
fun JsonObject.evInt(key: String): Int =
    get(key)?.let { if (it.isJsonNull) null else it.asInt } ?: 0

fun JsonObject.evLong(key: String): Long =
    get(key)?.let { if (it.isJsonNull) null else it.asLong } ?: 0L

/**
 * An absent or null flag reads as false, so a button shows its off label until the server sends
 * the flag.
 */
fun JsonObject.evFlag(key: String): Boolean =
    get(key)?.let { if (it.isJsonNull) null else it.asBoolean } ?: false

/**
 * Returns an empty list when the key is missing or holds anything other than an array; each
 * element is read with asJsonObject.
 */
fun JsonObject.evRows(key: String): List<JsonObject> =
    (get(key) as? JsonArray)?.map { it.asJsonObject } ?: emptyList()

fun JsonObject.evWords(key: String): List<String> =
    (get(key) as? JsonArray)?.map { it.asString } ?: emptyList()

/**
 * Returns a fresh empty object when the key is absent or not an object, so chained reads such as
 * evObj("npcInfo").evFlag("exists") give defaults rather than null.
 */
fun JsonObject.evObj(key: String): JsonObject =
    get(key) as? JsonObject ?: JsonObject()

/** The same readers called as plain functions; a null object reads as an empty one. */
@JvmName("evStrOf") fun evStr(o: JsonObject?, key: String): String = o?.evStr(key) ?: ""
@JvmName("evIntOf") fun evInt(o: JsonObject?, key: String): Int = o?.evInt(key) ?: 0
@JvmName("evFlagOf") fun evFlag(o: JsonObject?, key: String): Boolean = o?.evFlag(key) ?: false
@JvmName("evObjOf") fun evObj(o: JsonObject?, key: String): JsonObject = o?.evObj(key) ?: JsonObject()
@JvmName("evRowsOf") fun evRows(o: JsonObject?, key: String): List<JsonObject> = o?.evRows(key) ?: emptyList()
@JvmName("evWordsOf") fun evWords(o: JsonObject?, key: String): List<String> = o?.evWords(key) ?: emptyList()

/** The player's in-game nick, for commands that name a player; the shown name when none is sent. */
fun evNick(p: JsonObject): String = p.evStr("nick").ifBlank { p.evStr("name") }

/**
 * DEFAULT style draws through ExpPanel and shows the title only when it is non-blank. Other styles
 * draw through themedPanel and always hand the title to ThemedCardTitle. In both cases the content
 * runs inside a Column with 8 dp gaps.
 */
@Composable
fun EvCard(title: String, modifier: Modifier = Modifier, accent: Color? = null, content: @Composable ColumnScope.() -> Unit) {
    val gt = localGameTheme.current
    if (gt.style == ThemeStyle.DEFAULT) {
        ExpPanel(modifier, accent = accent, pad = 14.dp) {
            Column(
                Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                if (title.isNotBlank()) Text(title, color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold, lineHeight = 14.sp)
                content()
            }
        }
        // Stops the themed branch below from drawing a second card.
        return
    }
    // Sets only the top padding per style; the bottom stays at 12 dp. For example, NOIR gives 10
    // dp on top and 12 dp below.
    val pad = when (gt.style) {
        ThemeStyle.BUNKER -> 14.dp
        ThemeStyle.BOARD -> 14.dp
        ThemeStyle.POKE -> 12.dp
        ThemeStyle.NOIR -> 10.dp
        else -> 12.dp
    }
    Box(themedPanel(modifier, gt, accent)) {
        Column(
            Modifier.fillMaxSize().padding(start = 16.dp, top = pad, end = 16.dp, bottom = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            ThemedCardTitle(gt, title)
            content()
        }
    }
}

@Composable
fun EvFact(label: String, value: String, color: Color, modifier: Modifier) {
    val gt = localGameTheme.current
    // DEFAULT uses a fixed 12 dp corner and no border. Other styles take the theme's corner and
    // add a border in the value colour at 45% alpha.
    val shape = RoundedCornerShape(if (gt.style == ThemeStyle.DEFAULT) 12.dp else gt.corner)
    val bg = if (gt.style == ThemeStyle.DEFAULT) Color(0x55000000) else Color(0x66000000)
    Column(
        modifier.clip(shape).background(bg, shape)
            .then(if (gt.style == ThemeStyle.DEFAULT) Modifier else Modifier.border(1.dp, color.copy(alpha = 0.45f), shape))
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // PARTY enlarges the value to 18 sp, and BUNKER and SPY add 1 sp of letter spacing.
        Text(value, color = color, fontSize = if (gt.style == ThemeStyle.PARTY) 18.sp else 16.sp,
            fontWeight = FontWeight.Bold, letterSpacing = if (gt.style == ThemeStyle.BUNKER || gt.style == ThemeStyle.SPY) 1.sp else 0.sp, lineHeight = 19.sp)
        Text(label, color = CubeStyle.muted, fontSize = 10.sp)
    }
}

@Composable
fun EvEmpty(text: String) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(text, color = CubeStyle.muted, fontSize = 12.sp)
    }
}

/**
 * Negative input clamps to zero, and minutes are never folded into hours. So 125 gives "2:05" and
 * 3725 gives "62:05".
 */
fun evClock(seconds: Long): String {
    val s = seconds.coerceAtLeast(0)
    return "${s / 60}:${(s % 60).toString().padStart(2, '0')}"
}

@Composable
fun HostExtras(prefix: String, state: JsonObject, modifier: Modifier = Modifier, stacked: Boolean = false) {
    // hotbarOn picks the label, the icon and the accent. The give action is accented and the
    // remove action is not.
    val hotbarOn = state.evFlag("hotbar")
    val gt = localGameTheme.current
    EvCard("Инструменты ведущего", modifier) {
        // When stacked, the two buttons sit full width one above the other at 34 dp. Otherwise
        // they share a row with equal weights at 36 dp. Both layouts send the same message and set
        // the same flag.
        if (stacked) {
            SButton(if (hotbarOn) "Убрать хотбар ведущего" else "Выдать хотбар ведущего", Modifier.fillMaxWidth(),
                icon = if (hotbarOn) "close" else "check", primary = !hotbarOn,
                height = 34.dp, accent = gt.accent) { EventClient.send("$prefix.h.hotbar") }
            // Sends nothing to the server; it only sets the local flag that NpcDialogHost watches.
            SButton(if (state.evFlag("npc")) "NPC игры: управление" else "Создать NPC игры", Modifier.fillMaxWidth(),
                icon = "map-pin", primary = false, height = 34.dp) { EventClient.npcOpen = true }
        } else {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top) {
                SButton(if (hotbarOn) "Убрать хотбар ведущего" else "Выдать хотбар ведущего", Modifier.weight(1f),
                    icon = if (hotbarOn) "close" else "check", primary = !hotbarOn,
                    height = 36.dp, accent = gt.accent) { EventClient.send("$prefix.h.hotbar") }
                SButton(if (state.evFlag("npc")) "NPC игры: управление" else "Создать NPC игры", Modifier.weight(1f),
                    icon = "map-pin", primary = false, height = 36.dp) { EventClient.npcOpen = true }
            }
        }
        // The realHost flag selects the hint text.
        Text(
            if (state.evFlag("realHost")) "Хотбар: пустые 9 слотов, важные действия на Shift + ПКМ. NPC откроется отдельным меню."
            else "Хотбар выдаётся фактическому ведущему, то есть тому, кто открыл заявки.",
            color = CubeStyle.muted, fontSize = 9.sp, lineHeight = 11.sp,
        )
    }
}

@Composable
fun NpcDialogHost(prefix: String, state: JsonObject?, setModal: (Boolean) -> Unit) {
    // Keyed on npcOpen, the effect reruns on every change of the flag and reports it through
    // setModal, including the change back to false. It sits before the early return so that it
    // still runs when the dialog closes.
    LaunchedEffect(EventClient.npcOpen) { setModal(EventClient.npcOpen) }
    // Nothing is drawn while state is null, even if npcOpen is true.
    if (!EventClient.npcOpen || state == null) return
    val gt = localGameTheme.current
    val npc = state.evObj("npcInfo")
    // exists chooses between the create view and the details view. It also sets the panel height:
    // 330 dp when the NPC exists, 250 dp when it does not.
    val exists = npc.evFlag("exists")
    // Dimmed backdrop; a click on it closes the dialog.
    Box(
        Modifier.fillMaxSize().background(Color(0xCC000000)).clickable { EventClient.npcOpen = false },
        contentAlignment = Alignment.Center,
    ) {
        ExpPanel(
            Modifier.width(560.dp).height(if (exists) 330.dp else 250.dp).clickable(enabled = false) { },
            accent = gt.accent, glow = true, pad = 16.dp,
        ) {
            Column(Modifier.fillMaxSize().padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("NPC игры", color = CubeStyle.text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                if (!exists) {
                    Text("NPC ещё не создан. Он появится точно на вашей позиции, неподвижный и бессмертный, и сохранится после игр и перезапусков сервера.",
                        color = CubeStyle.muted, fontSize = 11.sp, lineHeight = 14.sp)
                    Spacer(Modifier.weight(1f))
                    SButton("Создать NPC здесь", Modifier.fillMaxWidth(), icon = "check", height = 42.dp,
                        accent = gt.accent) { EventClient.send("$prefix.h.npc.create") }
                } else {
                    Text("Мир: ${npc.evStr("dimension")}", color = CubeStyle.text, fontSize = 12.sp, lineHeight = 15.sp)
                    Text("Координаты: ${npc.evInt("x")}  ${npc.evInt("y")}  ${npc.evInt("z")}",
                        color = gt.accent, fontSize = 12.sp, fontWeight = FontWeight.Bold, lineHeight = 15.sp)
                    // The loaded flag picks both the message and its colour, with danger used when
                    // the chunk is unloaded.
                    Text(if (npc.evFlag("loaded")) "Сущность загружена." else "Чанк NPC сейчас выгружен.",
                        color = if (npc.evFlag("loaded")) CubeStyle.muted else CubeStyle.danger,
                        fontSize = 11.sp, lineHeight = 14.sp)
                    Text("ПКМ по NPC открывает ${npc.evStr("command")}.", color = CubeStyle.muted,
                        fontSize = 10.sp, lineHeight = 13.sp)
                    Spacer(Modifier.weight(1f))
                    SButton("Переместить ко мне", Modifier.fillMaxWidth(), icon = "map-pin", height = 40.dp,
                        accent = gt.accent) { EventClient.send("$prefix.h.npc.move") }
                    // Removal uses StaffHoldButton, while create and move use SButton.
                    StaffHoldButton("Удалить NPC", CubeStyle.danger, Modifier.fillMaxWidth(), height = 46.dp,
                        caption = "удерживайте") {
                        EventClient.send("$prefix.h.npc.remove")
                    }
                }
                // Only clears the local flag. The effect above then reports false through
                // setModal.
                SButton("Закрыть", Modifier.fillMaxWidth(), primary = false, height = 36.dp) {
                    EventClient.npcOpen = false
                }
            }
        }
    }
}
