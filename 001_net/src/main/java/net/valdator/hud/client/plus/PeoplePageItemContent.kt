/*
 * Renders one entry of a people list as a lazy-list item. The position is looked up in a list of
 * indexed JSON records. The record's alive flag and whether the game is running choose a single
 * tone, which colours the background, the border and the badge. The host also gets one action
 * button that depends on the same two states: remove before the game, kill while alive, and return
 * once out.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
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
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import kotlin.collections.IndexedValue
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.PlayerHead

@Composable
internal fun PeopleRow(index: Int, person: JsonObject, running: Boolean, host: Boolean) {
        val alive = flag(person, "alive")
        // Before the game runs, every row is blue whatever the alive flag says; only during play
        // does the flag choose green or red.
        val tone = if (!running) MBlue else if (alive) MGreen else MRed
        Row(
            Modifier
                .fillMaxWidth()
                .height(64.dp)
                .clip(RoundedCornerShape(LocalGameTheme.current.corner))
                .background(tone.copy(alpha = 0.08f))
                .border(1.dp, tone.copy(alpha = 0.35f), RoundedCornerShape(LocalGameTheme.current.corner))
                .padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            PlayerHead(str(person, "name"), size = 40.dp)
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    "ДЕЛО №%02d".format(index + 1),
                    color = CubeStyle.muted,
                    fontSize = 8.sp,
                    letterSpacing = 2.sp,
                    lineHeight = 10.sp,
                )
                Text(str(person, "name"), color = CubeStyle.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                val state = when {
                    !running -> "Заявка принята"
                    alive -> "Участвует в игре"
                    else -> "Выбыл" + str(person, "by").takeIf { it.isNotBlank() }?.let { " · решение: $it" }.orEmpty()
                }
                Text(state, color = CubeStyle.muted, fontSize = 10.sp)
            }
            // The role pill shows only to the host, only during play, and only when the role field
            // is non-blank.
            if (host && running && str(person, "role").isNotBlank()) SPill(str(person, "role"), MGold)
            if (running) {
                if (alive) SPill("ЖИВ", tone) else Stamp("ВЫБЫЛ", MRed)
            }
            if (host) {
                Spacer(Modifier.width(10.dp))
                if (!running) {
                    // remember is keyed on the person record, so the action is rebuilt only when
                    // the record changes and stays the same object across other recompositions.
                    StaffHoldButton("Убрать", CubeStyle.danger, Modifier.width(120.dp), height = 36.dp, onConfirm = remember(person) { peopleRemoveClick(person) })
                } else {
                    // A living person gets a hold-to-confirm button, while an eliminated one gets
                    // a plain button to bring them back.
                    if (alive) StaffHoldButton("Убить", CubeStyle.danger, Modifier.width(120.dp), height = 36.dp, onConfirm = remember(person) { KillAction(person) })
                    else SButton("Вернуть", Modifier.width(120.dp), "refresh", height = 36.dp, accent = MGreen, onClick = remember(person) { ReviveAction(person) })
                }
            }
        }
    }
