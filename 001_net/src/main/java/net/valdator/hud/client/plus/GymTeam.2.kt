/*
 * Shows a gym team snapshot as a row of up to six clickable Pokémon tiles above a detail card for
 * the selected one. Team members are Gson objects read through the lenient str and int helpers,
 * which return an empty string or zero instead of throwing. GymMons keeps the selected index in
 * remembered state, clamps it to the team, highlights that tile and passes the same entry to
 * MonDetail.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import com.google.gson.JsonObject
import net.valdator.hud.client.expedition.NativePokemon
import net.valdator.hud.client.ui.CubeStyle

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

/** Имя покемона из поля name. */
private fun monName(mon: JsonObject) = mon.str("name").ifEmpty { "?" }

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
