/*
 * Builds the body of a dialog where the user picks a replacement Pokémon for one player and sends
 * that choice to the server. The caller supplies the filtered list `shown`, the full `pool`, the
 * player's JSON `target` and a `queryState` that the search field writes into. This function does
 * not filter anything itself. The current choice is held in `pickName`: clicking a row sets it,
 * and both the row highlight and the confirm button read it. Confirming sends "who.h.set" with the
 * target's id and the chosen name, then closes the dialog.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.expedition.NativeRegion
import net.valdator.hud.client.ui.CubeFonts
import net.valdator.hud.client.ui.CubeStyle

// Content of the pick dialog: a column holding the current Pokémon, a query field,
// the result region and the close and give buttons.
class WhoAmIScreen : PlusScreenBase() {

    @Composable
    private fun pickDialogContent(
        shown: List<String>,
        pool: List<String>,
        target: JsonObject,
        queryState: MutableState<String>,
    ) {
        // Delegating to the caller's state keeps the typed text alive across recompositions of
        // this function. Every keystroke is written straight back to the caller, which can then
        // recompute `shown` from it.
        var query by queryState
        Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Заголовок: кому выдаём и текущий статус игрока.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Column(Modifier.weight(1f)) {
                    Text("Покемон для игрока ${evStr(target, "name")}", color = CubeStyle.text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    // Shows a dash instead of an empty sentence when the player's "pokemon" value
                    // comes back blank, whether it is empty or only whitespace.
                    val current = evStr(target, "pokemon").ifBlank { "—" }
                    Text("Сейчас: $current. Выберите нового: он заменит карточку, а игрок вернётся в очередь.", color = CubeStyle.muted, fontSize = 10.sp, lineHeight = 13.sp)
                }
                // Compares the filtered count with the whole pool. For example, 12 matches out of
                // 400 names reads "Найдено 12 из 400".
                SPill("Найдено ${shown.size} из ${pool.size}", WBlue)
            }

            val fieldShape = RoundedCornerShape(8.dp)
            BasicTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth().height(32.dp)
                    .background(CubeStyle.pit, fieldShape)
                    .border(1.dp, CubeStyle.border, fieldShape),
                textStyle = TextStyle(color = CubeStyle.text, fontSize = 11.sp, fontFamily = CubeFonts.minecraft),
                singleLine = true,
                cursorBrush = SolidColor(WYellow),
                decorationBox = { inner ->
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        SIcon("search", null, CubeStyle.muted, 14.dp)
                        Spacer(Modifier.width(8.dp))
                        // The placeholder and the real text field share this Box and are stacked
                        // on top of each other. The placeholder only renders while the query is
                        // empty, so it disappears as soon as the first character is typed.
                        Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                            if (query.isEmpty()) Text("Поиск покемона", color = CubeStyle.muted, fontSize = 11.sp, fontFamily = CubeFonts.minecraft)
                            inner()
                        }
                        // The clear icon appears only when there is text to clear. Tapping it
                        // resets the query to "", which brings the placeholder back and lets the
                        // caller restore the unfiltered list.
                        if (query.isNotEmpty()) {
                            Spacer(Modifier.width(6.dp))
                            SIcon("close", null, CubeStyle.muted, 14.dp, interactive = true) { query = "" }
                        }
                    }
                },
            )

            // The weight makes the list take all the height left between the search field and the
            // button row. A long result list therefore scrolls inside this region and never pushes
            // the buttons off the dialog.
            NativeRegion("whopick", Modifier.weight(1f).fillMaxWidth()) {
                // The same list state goes to both the scrollbar and the LazyColumn, so the
                // scrollbar follows the list's scroll position.
                val listState = rememberLazyListState()
                CScrollbar(listState, Modifier.fillMaxSize()) {
                    LazyColumn(Modifier.fillMaxSize(), state = listState, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // Each Pokémon name is used as the row key, which keeps row identity
                        // stable when filtering reorders or removes items. Because of this, names
                        // in `shown` must be unique.
                        items(shown, key = { it }) { poke ->
                            val mine = poke == pickName
                            // Clicking a row always sets it as the selection. Clicking the already
                            // selected row leaves it selected, so there is no toggle-off.
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(5.dp))
                                    .background(if (mine) GoldSoft else Color.Transparent)
                                    .clickable { pickName = poke },
                            ) {
                                Spacer(Modifier.width(8.dp))
                                PokemonImage(poke, Modifier.size(18.dp))
                                Spacer(Modifier.width(8.dp))
                                Text(
                                    text = poke,
                                    color = if (mine) CubeStyle.text else CubeStyle.muted,
                                    fontSize = 11.sp,
                                    fontFamily = CubeFonts.minecraft,
                                    fontWeight = if (mine) FontWeight.Bold else null,
                                    modifier = Modifier.weight(1f).padding(vertical = 5.dp),
                                )
                                Spacer(Modifier.width(8.dp))
                            }
                        }
                    }
                }
            }

            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // Closing only dismisses the dialog. It sends nothing to the server and does not
                // change `pickName`.
                SButton("Закрыть", Modifier.weight(1f), ripple = false, height = 38.dp) { closePickDialog() }
                // The label reflects the current choice. With no pick it prompts "Выберите
                // покемона", and after picking Pikachu it reads "Выдать: Pikachu".
                val confirmLabel = if (pickName.isBlank()) "Выберите покемона" else "Выдать: $pickName"
                SButton(
                    label = confirmLabel,
                    modifier = Modifier.weight(2f),
                    icon = "check",
                    primary = pickName.isNotBlank(),
                    solidColor = WGreen,
                    height = 38.dp,
                ) {
                    // The request carries the target's "id" element exactly as it appears in the
                    // JSON, plus the picked name. `closePickDialog()` runs right after `send`
                    // returns.
                    EventClient.send("who.h.set") {
                        add("id", target["id"])
                        addProperty("name", pickName)
                    }
                    closePickDialog()
                }
            }
        }
    }
}
