/*
 * Reads team-member fields from JSON with helpers that tolerate missing or null values, and turns
 * translation keys, species ids and gender codes into display text, with gymTr building a readable
 * label when no translation exists.
 *
 * Shows a gym team snapshot as a row of up to six clickable Pokémon tiles above a detail card for
 * the selected one. Team members are Gson objects read through the lenient str and int helpers,
 * which return an empty string or zero instead of throwing. GymMons keeps the selected index in
 * remembered state, clamps it to the team, highlights that tile and passes the same entry to
 * MonDetail.
 *
 * Builds one team member's detail card from a Gson JsonObject, reading fields such as species,
 * level, types, shiny, nature, ability, gender, held item, form, ivs, evs and moves through shared
 * reader helpers, and handing each value to the matching display composable. The card is a row: a
 * fixed-width sprite column, then a weighted column with a header line, two columns of facts, the
 * stat table and a grid of move chips. The composable keeps no state, so the card depends only on
 * its arguments. The id and region are passed on to the native sprite and item renders.
 *
 * Renders one label and value pair as a single top-aligned row of small text, with the label muted
 * and the value bold.
 *
 * Builds two private, stateless Compose pieces for a gym team display from values passed in by the
 * caller. StatRow lays out a fixed-width label and six equal-width stat cells, with the cell color
 * picked by a callback. MoveChip reads "type" and "key" from a Gson JsonObject to draw an optional
 * ExpTypeIcon and the text that gymTr returns for the key. Colors come from CubeStyle.
 *
 * Renders a list of reward JSON objects as a grid of rounded cells, each showing an item icon, a
 * name and a count. An empty list shows only a muted placeholder text. A non-empty list is first
 * capped to limit, then split into rows of perRow cells. Hidden items are summarised by a trailing
 * count line.
 *
 * Draws a compact stat grid: a header row of six stat abbreviations above an IV row and an EV row.
 * StatTable lays out the header itself and passes each value list, with its own colour function,
 * to StatRow.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import net.minecraft.class_1074
import net.valdator.hud.client.expedition.ExpTypeIcon
import net.valdator.hud.client.expedition.NativeItem
import net.valdator.hud.client.expedition.NativePokemon
import net.valdator.hud.client.ui.CubeStyle


private val StatLabels = listOf("HP", "Атк", "Защ", "СпА", "СпЗ", "Скор")

private fun numbers(obj: JsonObject, key: String): List<Int> =
    (obj.get(key) as? JsonArray)?.map { it.asInt } ?: emptyList()

/**
 * Переводит translation-ключ через [class_1074]. Если перевода нет, возвращает
 * читабельную подпись из хвоста ключа (последняя часть, либо предпоследняя, если последняя — "name").
 */
fun gymTr(key: String): String {
    if (key.isBlank()) return ""
    val loc = class_1074.method_4662(key)
    // A result equal to the key itself counts as no translation.
    if (loc != key) return loc
    val parts = key.split('.').filter { it.isNotBlank() }
    // For "a.b.fire_stone.name" the tail is "fire_stone", shown as "Fire stone"; a lone "name"
    // falls back to the key.
    val tail = parts.lastOrNull()?.takeIf { it != "name" } ?: parts.getOrNull(parts.size - 2) ?: key
    return tail.replace('_', ' ').replaceFirstChar { it.uppercase() }
}

private fun monName(mon: JsonObject): String {
    val key = str(mon, "nameKey")
    // Without a nameKey, the species id gets the same formatting as a gymTr fallback.
    return if (key.isNotBlank()) gymTr(key) else str(mon, "species").replace('_', ' ').replaceFirstChar { it.uppercase() }
}

/**
 * Any other code, including "", gives an empty label.
 */
private fun genderText(gender: String): String = when (gender) {
    "male" -> "Самец"
    "female" -> "Самка"
    "genderless" -> "Бесполый"
    else -> ""
}

/**
 * Returns an empty string when the receiver is null or the key is missing.
 */
private fun JsonObject?.str(key: String): String {
    val el = this?.get(key) ?: return ""
    // Non-primitive values, including a JSON null, come back as their JSON text with surrounding
    // quote characters trimmed, so a null value yields "null".
    if (!el.isJsonPrimitive) return el.toString().trim('"')
    val p = el.asJsonPrimitive
    return when {
        p.isString -> p.asString
        // Numbers are truncated to whole digits, so 5.0 gives "5" and 12.7 gives "12".
        p.isNumber -> p.asDouble.toLong().toString()
        else -> p.asString
    }
}

/** Целое из ключа JSON (например level в инфо покемона). */
private fun JsonObject?.int(key: String): Int {
    // A missing key, null receiver, object or array all give 0.
    val el = this?.get(key) ?: return 0
    if (!el.isJsonPrimitive) return 0
    val p = el.asJsonPrimitive
    return when {
        p.isNumber -> p.asDouble.toInt()
        // Numeric strings are parsed after trimming, so " 12.9 " gives 12, while unparseable text
        // and booleans fall through to 0.
        p.isString -> p.asString.trim().toDoubleOrNull()?.toInt() ?: 0
        else -> 0
    }
}


/** Полоса команды (до 6 покемонов) с выбором и подробной карточкой выбранного. */
@Composable
fun GymMons(
    team: List<JsonObject>,
    prefix: String,
    region: String,
    accent: Color,
    modifier: Modifier = Modifier,
) {
    // Returning early on an empty team also keeps team.size - 1 at zero or above, which coerceIn
    // needs as its upper bound below.
    if (team.isEmpty()) {
        Text("Покемонов в снимке нет", color = CubeStyle.muted, fontSize = 11.sp)
        return
    }
    // The remember keys reset the selection to the first tile whenever the prefix or the team size
    // changes.
    var pick by remember(prefix, team.size) { mutableStateOf(0) }
    // The clamp keeps team[sel] in range even if the stored index outlives a shorter team.
    val sel = pick.coerceIn(0, team.size - 1)
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // полоса иконок с рамкой выбора
        Row(
            modifier = Modifier.fillMaxWidth().height(84.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Only the first six entries get tiles, so the selection can only reach indices 0 to
            // 5.
            team.take(6).forEachIndexed { i, m ->
                val on = i == sel
                val shape = RoundedCornerShape(12.dp)
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clip(shape)
                        .background(
                            if (on) accent.copy(alpha = 0.22f) else Color(0x33FFFFFF),
                            shape,
                        )
                        .border(
                            1.dp,
                            if (on) accent else CubeStyle.border,
                            shape,
                        )
                        .clickable { pick = i }
                        .padding(vertical = 4.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Each tile id is prefix plus index, e.g. "gym0", and a missing species
                    // produces just "cobblemon:".
                    NativePokemon(
                        prefix + i,
                        "cobblemon:" + m.str("species"),
                        50.dp,
                        region,
                    )
                    Text(
                        monName(m),
                        color = CubeStyle.text,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 12.sp,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        modifier = Modifier.padding(horizontal = 3.dp),
                    )
                    // A missing or unparseable level is shown as "ур. 0".
                    Text(
                        "ур. ${m.int("level")}",
                        color = CubeStyle.muted,
                        fontSize = 9.sp,
                        lineHeight = 11.sp,
                        maxLines = 1,
                    )
                }
            }
        }
        // The detail card uses the prefix plus "-big" as its id and takes the column's remaining
        // height through weight.
        MonDetail(team[sel], prefix + "-big", region, accent, Modifier.weight(1f).fillMaxWidth())
    }
}

// One team member's card: sprite, name, level, types, traits, held item, stats and moves.
@Composable
private fun MonDetail(mon: JsonObject, id: String, region: String, accent: Color, modifier: Modifier) {
    // The same shape is used for clip, background and border, so the fill and the outline follow
    // the same rounded corners.
    val shape = RoundedCornerShape(12.dp)
    // The caller's modifier comes first, so its size rules bound the whole card, and padding comes
    // last, so the content sits 10dp inside the border.
    Row(
        modifier.clip(shape).background(Color(0x33000000), shape)
            .border(1.dp, accent.copy(alpha = 0.4f), shape).padding(10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        // This column is 116dp wide and holds a 112dp sprite, which leaves 2dp on each side.
        Column(
            Modifier.width(116.dp).fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The species is given the cobblemon namespace, so a species of "pikachu" is passed as
            // "cobblemon:pikachu".
            NativePokemon(
                id,
                "cobblemon:" + str(mon, "species"),
                112.dp,
                region,
                28f
            )
        }
        // weight(1f) gives this column all the width left after the 116dp sprite column and the
        // 12dp gap.
        Column(
            Modifier.weight(1f).fillMaxHeight(),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The name is the only weighted item in the header, so a long name is cut with an
                // ellipsis while the level, type icons and shiny pill keep their full width.
                Text(
                    monName(mon),
                    color = CubeStyle.text,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    lineHeight = 16.sp,
                    modifier = Modifier.weight(1f)
                )
                Text(
                    "ур. ${int_(mon, "level")}",
                    color = accent,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1
                )
                // One icon is drawn per entry, and an empty list draws none.
                words(mon, "types").forEach { ExpTypeIcon(it, 18.dp) }
                if (flag(mon, "shiny")) SPill("ШАЙНИ", CubeStyle.warning)
            }
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                Column(
                    Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Fact("Характер", gymTr(str(mon, "nature")))
                    Fact("Способность", gymTr(str(mon, "ability")))
                }
                Column(
                    Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Fact("Пол", genderText(str(mon, "gender")))
                    // A held item shows its icon and translated name only when itemId is not
                    // blank; otherwise the card shows the fixed "нет" text instead.
                    if (str(mon, "itemId").isNotBlank()) {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                            Text(
                                "Предмет: ",
                                color = CubeStyle.muted,
                                fontSize = 10.sp,
                                lineHeight = 13.sp,
                                maxLines = 1
                            )
                            // The key "$id-held" keeps this item render apart from the sprite
                            // render that uses the plain id, so an id of "m3" becomes "m3-held".
                            NativeItem(
                                "$id-held",
                                str(mon, "itemId"),
                                14.dp,
                                region
                            )
                            Spacer(Modifier.width(4.dp))
                            Text(
                                gymTr(str(mon, "itemKey")),
                                color = CubeStyle.text,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                lineHeight = 13.sp
                            )
                        }
                    } else {
                        Fact("Предмет", "нет")
                    }
                    if (str(mon, "form").isNotBlank()) {
                        // Only the first character is upper-cased, so "alola" becomes "Alola" and
                        // the rest of the string is left as it is.
                        Fact("Форма", str(mon, "form").replaceFirstChar { ch -> ch.uppercase() })
                    }
                }
            }
            StatTable(numbers(mon, "ivs"), numbers(mon, "evs"))
            val moves = rows(mon, "moves")
            if (moves.isEmpty()) {
                Text("Приёмов нет", color = CubeStyle.muted, fontSize = 10.sp)
            } else {
                // chunked(2) splits the moves into rows of two, so five moves become [a,b], [c,d]
                // and [e].
                moves.chunked(2).forEach { pair ->
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        pair.forEach { MoveChip(it, Modifier.weight(1f)) }
                        // The last row of an odd-sized list gets a weighted spacer, so the lone
                        // chip keeps half the width instead of stretching across the row.
                        if (pair.size == 1) Spacer(Modifier.weight(1f))
                    }
                }
            }
        }
    }
}

@Composable
private fun Fact(label: String, value: String) {
    Row(verticalAlignment = Alignment.Top) {
        Text("$label: ", color = CubeStyle.muted, fontSize = 10.sp, lineHeight = 13.sp, maxLines = 1)
        // A blank or whitespace-only value shows a dash instead, and a long value is cut to one
        // line with an ellipsis, so the row never wraps.
        Text(
            value.ifBlank { "—" }, color = CubeStyle.text, fontSize = 10.sp,
            fontWeight = FontWeight.Bold, lineHeight = 13.sp,
            overflow = TextOverflow.Ellipsis, maxLines = 1
        )
    }
}

// A label followed by six stat cells; missing values show a dash in the muted color.
@Composable
private fun StatRow(label: String, values: List<Int?>, color: (Int) -> Color) {
    // Filling the width lets the weighted cells share whatever space is left after the 28dp label.
    Row(modifier = Modifier.fillMaxWidth()) {
        Text(
            label,
            modifier = Modifier.width(28.dp),
            color = CubeStyle.muted,
            fontSize = 9.sp,
            lineHeight = 12.sp,
            maxLines = 1,
        )
        // The row always has exactly six cells: with values [12, 30] it shows 12, 30 and then four
        // dashes, and any entries past index 5 are never shown.
        for (i in 0 until 6) {
            val value = values.getOrNull(i)
            // The color callback runs only for values that are present, so it never receives a
            // missing entry.
            Text(
                value?.toString() ?: "\u2014",
                modifier = Modifier.weight(1f),
                color = if (value == null) CubeStyle.muted else color(value),
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = 12.sp,
                maxLines = 1,
            )
        }
    }
}

// A rounded chip with the move's type icon (when it has a type) and its translated name.
@Composable
private fun MoveChip(move: JsonObject, modifier: Modifier) {
    val shape = RoundedCornerShape(8.dp)
    // The caller's modifier comes first, and padding comes last so it insets the content inside
    // the border.
    Row(
        modifier = modifier
            .height(24.dp)
            .clip(shape)
            .background(Color(0x44000000), shape)
            .border(1.dp, CubeStyle.border, shape)
            .padding(horizontal = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // When the type is blank, both the icon and its spacer are skipped, so the name starts
        // right at the padding.
        if (move.str("type").isNotBlank()) {
            ExpTypeIcon(move.str("type"), 14.dp)
            Spacer(Modifier.width(5.dp))
        }
        // The ellipsis keeps a long name on one line within the fixed 24dp chip height.
        Text(
            gymTr(move.str("key")),
            color = CubeStyle.text,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 12.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/** Рисует сетку наград по perRow в строке. Параметр limit — сколько показать; остальное
 *  сворачивается в "и ещё N". */
@Composable
fun GymRewardItems(
    items: List<JsonObject>,
    prefix: String,
    region: String,
    modifier: Modifier = Modifier,
    perRow: Int = 2,
    limit: Int = 8,
) {
    // Early return: with no items, nothing but the placeholder is drawn and limit and perRow are
    // never used.
    if (items.isEmpty()) {
        Text("Не настроена", modifier = modifier, color = CubeStyle.muted, fontSize = 10.sp)
        return
    }
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
        // A limit above the list size shows everything, e.g. 11 items with limit 8 leaves 8
        // visible.
        val visible = items.take(limit)
        // chunked needs a positive perRow or it throws; 5 visible items with perRow 2 give rows of
        // 2, 2 and 1.
        visible.chunked(perRow).forEachIndexed { rowIdx, row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                row.forEachIndexed { idxInRow, obj ->
                    val globalIdx = rowIdx * perRow + idxInRow
                    // weight(1f) gives each cell an equal share of the row width.
                    Row(
                        modifier = Modifier
                            .weight(1f)
                            .height(26.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(Color(0x44000000), RoundedCornerShape(8.dp))
                            .padding(horizontal = 6.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // globalIdx is the item's position in the visible list, e.g. row 2, slot
                        // 1, perRow 2 gives 5, so each cell gets its own variant under one prefix.
                        NativeItem(
                            variant = "$prefix-${globalIdx}",
                            id = obj.str("id"),
                            size = 18.dp,
                            expeditionId = region,
                        )
                        Spacer(Modifier.width(6.dp))
                        // A blank name falls back to gymTr of the key field.
                        val name = obj.str("name").ifBlank { gymTr(obj.str("key")) }
                        // The weight lets the name take the leftover width, so the count stays
                        // visible and long names are cut with an ellipsis.
                        Text(
                            name, modifier = Modifier.weight(1f),
                            color = CubeStyle.text, fontSize = 10.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis, lineHeight = 12.sp,
                        )
                        Text("×${obj.int("count")}", color = CubeStyle.warning, fontSize = 10.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                    }
                }
                // Заполняем пустые ячейки, чтобы последняя строка не растягивалась до ширины
                repeat(perRow - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
        // 11 items with limit 8 shows a remainder of 3.
        if (items.size > limit) {
            Text("и ещё ${items.size - limit}", color = CubeStyle.muted, fontSize = 9.sp)
        }
    }
}

/**
 * Both lists may hold null entries, and nothing here checks their length against the six labels.
 */
@Composable
private fun StatTable(
    ivs: List<Int?>,
    evs: List<Int?>,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(1.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Header row: blank cell above the row labels, then one centered label per stat
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Spacer(modifier = Modifier.width(28.dp))
            // Because every label has weight 1f, the width left after the spacer is split evenly,
            // and maxLines = 1 stops a longer label such as SPATK from wrapping.
            StatLabels.forEach { label ->
                Text(
                    text = label,
                    color = CubeStyle.muted,
                    fontSize = 9.sp,
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.Center,
                    lineHeight = 11.sp,
                    maxLines = 1,
                )
            }
        }
        // remember keeps the same function reference across recompositions instead of creating a
        // new one each time.
        StatRow("IV", ivs, remember { ::ivColor })
        StatRow("EV", evs, remember { ::wasteColor })
    }
}
