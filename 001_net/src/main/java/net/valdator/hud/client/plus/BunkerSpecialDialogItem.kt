/*
 * Renders one entry of a lazy list as a clickable player row in a dialog picker. Given an index,
 * it reads that player's JSON object and builds a click handler for this card, player and screen.
 * It then lays out a head image, the name, and an optional marker. The name is muted when the
 * player's "excluded" flag is set.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.gson.JsonObject

import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.PlayerHead

/**
 * Player row used in the special-dialog picker.
 * Entire row is clickable.
 */
class BunkerSpecialDialogItem(
    private val items: List<JsonObject>,
    private val card: String,
    private val screen: BunkerScreen,
    private val state: JsonObject,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope, index: Int) {
        // The index must be in range for the same items list the lazy list was built from, or this
        // lookup throws.
        val p = items[index]
        val theme = LocalGameTheme.current
        // Keyed on card, player and screen, so the handler object is rebuilt only when one of them
        // changes; recompositions otherwise reuse it.
        val onClick = remember(card, p, screen) {
            SpecialDialogOnClick(screen, card, p)
        }
        // Clip comes before background so the fill and the click ripple follow the rounded
        // corners. Padding comes after clickable so the padded margin still reacts to taps.
        Row(
            Modifier.fillMaxWidth().height(44.dp)
                .clip(RoundedCornerShape(theme.corner))
                .background(Color(0x33FFFFFF))
                .clickable(onClick = onClick)
                .padding(horizontal = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            PlayerHead(p.evStr("name"), 26.dp)
            Spacer(Modifier.width(10.dp))
            Text(
                p.evStr("name"),
                color = if (p.evFlag("excluded")) CubeStyle.muted else CubeStyle.text,
                fontSize = 12.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f),
            )
            // The marker appears only on the row whose "id" equals the state's "self" value.
            if (p.evStr("id") == state.evStr("self")) SPill("ВЫ", BGold)
        }
    }
}
