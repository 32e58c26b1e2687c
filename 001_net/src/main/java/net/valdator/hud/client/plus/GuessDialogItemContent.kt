/*
 * Draws one row of selectable guess cards for a lazily built grid, where each list item is a list
 * of JSON card objects shown as equal-width tiles. Selection lives in the shared screen's
 * guessCard as a card's name: a tap writes that name, and every tile compares against it on
 * recomposition to pick its highlight. The models flag switches tile height between 116 dp and 40
 * dp, and now decides whether taps are accepted.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.gson.JsonObject

import kotlin.text.isNotBlank

import net.valdator.hud.client.expedition.ExpTypeIcon
import net.valdator.hud.client.expedition.NativePokemon
import net.valdator.hud.client.ui.CubeStyle

/**
 * perRow is the column count the grid is meant to show, and it is used only to pad rows that hold
 * fewer cards.
 */
@Composable
internal fun SpyGuessRow(it: List<JsonObject>, screen: SpyScreen, models: Boolean, now: Boolean, perRow: Int) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top, ) {
                // Selection is matched by name, so two cards with the same name both show as
                // picked.
                for (p in it) {
                    (screen.guessCard == evStr(p, "name")).also { picked ->
                        val shape = RoundedCornerShape(LocalGameTheme.current.corner)
                        // Each tile takes weight 1f in the row, so with perRow 4 every tile gets a
                        // quarter of the width. The remembered click lambda is rebuilt only when
                        // screen or the card changes, and clicks are ignored while now is false.
                        Column(
                            Modifier
                                .weight(1f)
                                .height(if (models) 116.dp else 40.dp)
                                .clip(shape)
                                .background(if (picked) SRed.copy(alpha = 0.30f) else Color(0x33FFFFFF))
                                .border(if (picked) 2.dp else 1.dp, if (picked) SRed else CubeStyle.border, shape)
                                .clickable(enabled = now, onClick = remember(screen, p) { { screen.guessCard = evStr(p, "name") } })
                                .padding(horizontal = 6.dp, vertical = 4.dp),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // A model is drawn only for a non-blank species, passed with the
                            // cobblemon: prefix as its identifier and with modal-spy- prefixed as
                            // the first argument.
                            if (evStr(p, "species").isNotBlank()) NativePokemon(
                                "modal-spy-" + evStr(p, "species"),
                                "cobblemon:" + evStr(p, "species"),
                                64.dp,
                                "spyguess"
                            )
                            Text(
                                evStr(p, "name"),
                                color = CubeStyle.text,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center,
                                lineHeight = 13.sp
                            )
                            // The type row is skipped when the card lists no types, so no empty
                            // row is added.
                            if (evWords(p, "types").isNotEmpty()) {
                                Row(horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.Top, ) {
                                    for (t in evWords(p, "types")) ExpTypeIcon(t, 13.dp)
                                }
                            }
                        }
                    }
                }
                // Fill a short last row so the cards keep the same width as in full rows.
                repeat(perRow - it.size) { Spacer(Modifier.weight(1f)) }
            }
    }
