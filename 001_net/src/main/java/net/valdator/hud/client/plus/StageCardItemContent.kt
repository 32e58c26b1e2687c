/*
 * Renders one player row of the stage card list and is called with a list index. It reads the
 * JsonObject at that index from items and compares that object's id with the candidate in the
 * shared state object. Eligible players get a gold button labelled as chosen or as assign, and its
 * click action is remembered per item. Other players get a muted restriction pill. As a Function4
 * of scope, index, composer and change flags, it fits where a lazy list expects item content.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.gson.JsonObject

import kotlin.jvm.functions.Function4

import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.PlayerHead

// One player row of the stage card list: head, name, and either a select button or a restriction pill
@Composable
internal fun CandidateRow(it: JsonObject, state: JsonObject) {
        val th = LocalGameTheme.current
        // The corner radius comes from the current theme read just above, and the background is a
        // translucent black with alpha 0x33.
        Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(th.corner)).background(Color(0x33000000)).padding(10.dp, 5.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            PlayerHead(evStr(it, "name"), 24.dp)
            Spacer(Modifier.width(10.dp))
            // weight(1f) gives the name all leftover width, which pushes the button or pill to the
            // row's end.
            Text(evStr(it, "name"), color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            if (evFlag(it, "eligible")) {
                // For example, an item with id 7 while state holds candidate 7 shows the chosen
                // label, and any other id shows the assign label.
                val lbl = if (evStr(it, "id") == evStr(state, "candidate")) "Выбран" else "Назначить"
                // remember keyed on the item object keeps one StageCardSelectAction across
                // recompositions and builds a new one when the row's object changes.
                SButton(lbl, Modifier.width(130.dp), icon = "check", height = 28.dp, accent = HGold, onClick = remember(it) { StageCardSelectAction(it) })
            } else SPill("ОГРАНИЧЕН ПРАВИЛАМИ", CubeStyle.muted)
        }
    }
