/*
 * Draws the content of the spy guess dialog: a header, optional search and filter controls, a grid
 * of selectable cards, and a row with close and confirm buttons. The caller owns the query,
 * generation and type filter values and passes them in as MutableState, so edits here write back
 * to the caller. The caller also supplies the filtered `shown` list; this code only shows the
 * filters and counts. The chosen card lives in the shared `guessCard` field, and closing or
 * confirming also updates `guessOpen` and `modalOpen`. Selecting and confirming only work while
 * `now` is true.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.expedition.NativeRegion
import net.valdator.hud.client.ui.CubeFonts
import net.valdator.hud.client.ui.CubeStyle

/**
 * Screen class that holds this dialog; the fields `guessCard`, `guessOpen` and `modalOpen` used
 * below are not declared in this class body.
 */
class SpyScreen : PlusScreenBase() {

    // Содержимое панели диалога попытки шпиона: заголовок, фильтры, сетка карточек и кнопки.
    @Composable
    private fun BoxScope.GuessDialogContent(
        models: Boolean,
        shown: List<String>,
        cards: List<String>,
        state: JsonObject,
        now: Boolean,
        queryState: MutableState<String>,
        generationState: MutableState<Int>,
        typeState: MutableState<String>,
        perRow: Int,
    ) {
        // These delegated vars read and write the passed MutableState objects directly, so a chip
        // click or a typed character updates the caller's state and recomposes whatever reads it.
        var query by queryState
        var generation by generationState
        var type by typeState

        Column(
            modifier = Modifier.fillMaxSize().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Column(modifier = Modifier.weight(1f)) {
                    // The title text depends on the "pokemonPack" flag in the state object; the
                    // rest of the layout is the same either way.
                    Text(
                        if (evFlag(state, "pokemonPack")) "Карта покемонов" else "Попытка шпиона",
                        color = CubeStyle.text,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // While `now` is false the hint is muted and says the options can only be
                    // viewed; this matches the grid, where clicks are turned off in that case.
                    Text(
                        if (now) {
                            "Выберите карточку. Верный ответ даёт победу шпионам, ошибка — мирным. Попытка одна на всех."
                        } else {
                            "Сейчас ознакомление: варианты только для просмотра, выбор откроется на этапе вопросов."
                        },
                        color = if (now) SRed else CubeStyle.muted,
                        fontSize = 10.sp,
                        lineHeight = 13.sp,
                    )
                }
                // Compares the filtered list with the full list. With 12 of 40 cards passing the
                // filters it reads "Показано 12 из 40".
                SPill("Показано ${shown.size} из ${cards.size}", SViolet)
            }

            // The search field and both chip rows are only drawn when `models` is true; otherwise
            // the grid shows `shown` with no visible filter controls.
            if (models) {
                val fieldShape = RoundedCornerShape(8.dp)
                BasicTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(32.dp)
                        .background(CubeStyle.pit, fieldShape)
                        .border(1.dp, CubeStyle.border, fieldShape),
                    textStyle = TextStyle(
                        color = CubeStyle.text,
                        fontSize = 11.sp,
                        // Minecraft-шрифт.
                        fontFamily = CubeFonts.minecraft,
                    ),
                    singleLine = true,
                    cursorBrush = SolidColor(SViolet),
                    decorationBox = { inner ->
                        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(horizontal = 8.dp)) {
                            // The placeholder is drawn inside the decoration box only while the
                            // query is empty; `inner()` is always called, so the editable text and
                            // cursor are still laid out.
                            if (query.isEmpty()) {
                                Text("Поиск по названию...", color = CubeStyle.muted, fontSize = 11.sp)
                            }
                            inner()
                        }
                    },
                )

                Row(
                    modifier = Modifier.fillMaxWidth().height(24.dp),
                    horizontalArrangement = Arrangement.spacedBy(3.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Generation 0 means "all generations". It gets weight 2.2 so its longer label
                    // fits beside the nine numbered chips, which each have weight 1.
                    GuessChip(
                        "Все поколения",
                        generation == 0,
                        SViolet,
                        Modifier.weight(2.2f),
                        onClick = { generation = 0 },
                    )
                    (1..9).forEach { g ->
                        GuessChip(
                            g.toString(),
                            generation == g,
                            SViolet,
                            Modifier.weight(1f),
                            onClick = { generation = g },
                        )
                    }
                }

                Row(
                    modifier = Modifier.fillMaxWidth().height(24.dp),
                    horizontalArrangement = Arrangement.spacedBy(3.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Each type chip has an empty label and receives the type id as an extra
                    // argument; a chip shows as selected when its id equals the current type
                    // value.
                    GuessTypes.forEach { id ->
                        GuessChip("", type == id, SViolet, Modifier.weight(1f), id) { type = id }
                    }
                }
            }

            // Takes all vertical space left over after the header, the filters and the button row.
            NativeRegion("spyguess", Modifier.weight(1f).fillMaxWidth()) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(5.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Splits the cards into rows of `perRow`. For example, 7 cards with perRow 3
                    // give rows of 3, 3 and 1. Each card has weight 1, so the single card in the
                    // last row stretches to the full width. perRow must be positive, because
                    // `chunked` rejects zero.
                    shown.chunked(perRow).forEach { row ->
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                            row.forEach { card ->
                                val selected = guessCard == card
                                // The colour follows the type returned by `typeFromCard`; any type
                                // not listed here falls back to violet.
                                val color = when (card.typeFromCard()) {
                                    "animal" -> SGreen
                                    "environment" -> SAmber
                                    "problem" -> SRed
                                    "team" -> SBlue
                                    else -> SViolet
                                }
                                // The tile shows only the first letter of the card's type,
                                // lowercased. A selected tile is filled with the type colour; an
                                // unselected tile uses the pit background with a border at 34%
                                // opacity of that colour.
                                Text(
                                    text = card.typeFromCard().lowercase().take(1),
                                    style = TextStyle(
                                        color = CubeStyle.text,
                                        fontSize = 11.sp,
                                        fontWeight = FontWeight.Bold,
                                        textAlign = TextAlign.Center
                                    ),
                                    maxLines = 1,
                                    modifier = Modifier.weight(1f).height(42.dp)
                                        .background(
                                            if (selected) color else CubeStyle.pit,
                                            RoundedCornerShape(10.dp)
                                        )
                                        .border(
                                            1.dp,
                                            if (selected) color else color.copy(alpha = 0.34f),
                                            RoundedCornerShape(10.dp)
                                        )
                                        .clickable(enabled = now) { guessCard = card }
                                        .padding(horizontal = 5.dp, vertical = 6.dp)
                                )
                            }
                        }
                    }
                }
            }

            // Two actions share the width 1:2, so the hold-to-confirm button is twice as wide as
            // the close button.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // Closing clears the selection as well as both open flags, so the next time the
                // dialog opens it starts with no card chosen.
                SButton("Закрыть", Modifier.weight(1f), primary = false, height = 38.dp, onClick = {
                    guessOpen = false
                    guessCard = ""; modalOpen = false
                })
                // The button is enabled only when guessing is allowed and a card is chosen; its
                // label and subtitle change the same way. On confirm it sends a "spy.guess" event
                // whose payload carries the chosen card under "card", then resets the same three
                // fields as the close button.
                StaffHoldButton(
                    if (guessCard.isBlank()) "Выберите карточку" else "Подтвердить: $guessCard",
                    SRed,
                    Modifier.weight(2f),
                    enabled = now && guessCard.isNotBlank(),
                    height = 46.dp,
                    subtitle = if (guessCard.isBlank()) "сначала выберите" else "удерживайте, попытка одна",
                    onConfirm = {
                        EventClient.send("spy.guess") { payload ->
                            payload.addProperty("card", guessCard)
                        }
                        guessOpen = false
                        guessCard = ""; modalOpen = false
                    }
                )
            }
        }
    }

}
