/*
 * Builds one team member's detail card from a Gson JsonObject, reading fields such as species,
 * level, types, shiny, nature, ability, gender, held item, form, ivs, evs and moves through shared
 * reader helpers, and handing each value to the matching display composable. The card is a row: a
 * fixed-width sprite column, then a weighted column with a header line, two columns of facts, the
 * stat table and a grid of move chips. The composable keeps no state, so the card depends only on
 * its arguments. The id and region are passed on to the native sprite and item renders.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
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
import net.valdator.hud.client.expedition.ExpTypeIcon
import net.valdator.hud.client.expedition.NativeItem
import net.valdator.hud.client.expedition.NativePokemon
import net.valdator.hud.client.ui.CubeStyle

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
