/*
 * Adds one row per player JSON object to a lazy list, showing the head, name, optional role, a
 * status pill and a toggle button. The "exempt" flag picks the colour, the pill text and the
 * button label together. A click hands the same object back through onToggle, so the caller
 * decides what toggling does and the row itself holds no access state.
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
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.PlayerHead

// Игроки на экране Ночь: у кого открыт голос и обзор, а у кого ограничен.
// Переключение доступа приходит из NightPage через лямбду onToggle.
internal fun LazyListScope.nightPlayerRows(
    src: List<JsonObject>,
    onToggle: (JsonObject) -> Unit,
) {
    // No key is given, so Compose tracks each row by its position in src.
    items(src) { person ->
        val open = flag(person, "exempt")
        // The colour is used for the 9% background, the 40% border and the pill.
        val tone = if (open) MGreen else MNight
        Row(
            modifier = Modifier.fillMaxWidth().height(62.dp)
                .clip(RoundedCornerShape(LocalGameTheme.current.corner))
                .background(tone.copy(alpha = .09f))
                .border(1.dp, tone.copy(alpha = .4f), RoundedCornerShape(LocalGameTheme.current.corner))
                .padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            PlayerHead(str(person, "name"), size = 38.dp)
            Spacer(Modifier.width(14.dp))
            // The weight makes the name column take all leftover width, which pushes the pill and
            // the fixed 150dp button to the right edge.
            Column(Modifier.weight(1f)) {
                Text(str(person, "name"), color = CubeStyle.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                // A blank role still renders an empty Text, so every row keeps the same two-line
                // layout.
                Text(
                    if (str(person, "role").isBlank()) "" else "Роль: " + str(person, "role"),
                    color = MGold,
                    fontSize = 10.sp,
                )
            }
            SPill(if (open) "ГОЛОС И ОБЗОР ДОСТУПНЫ" else "ОГРАНИЧЕН", tone)
            Spacer(Modifier.width(10.dp))
            // Restricted players get the primary-styled "Разрешить" button, while the accent stays
            // MGreen in both states; remember(person) reuses the click lambda across
            // recompositions until the row's object changes.
            SButton(
                if (open) "Ограничить" else "Разрешить",
                Modifier.width(150.dp),
                primary = !open,
                height = 34.dp,
                accent = MGreen,
                onClick = remember(person) { { onToggle(person) } },
            )
        }
    }
}
