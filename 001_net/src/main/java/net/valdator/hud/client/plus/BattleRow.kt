/*
 * Renders one battle record, read from a JsonObject, as a single horizontal row. The row shows the
 * challenger's head, a two-line text column and a hold-to-cancel button that is always present.
 * When resolving is true, three outcome buttons also appear. Every button hands the same battle
 * object to its action.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.expedition.expTypeName
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.PlayerHead

/** Строка боя: кнопки решения исхода видны только при разборе, отмена — всегда (с удержанием). */
class BattleRow(private val battle: JsonObject, private val resolving: Boolean) {
    /**
     * Because this is declared as a BoxScope extension, it can only be called inside a Box, and
     * fillMaxSize fills that box.
     */
    @Composable fun BoxScope.content() {
        Row(Modifier.fillMaxSize().padding(horizontal = 16.dp), Arrangement.spacedBy(10.dp), Alignment.CenterVertically) {
            PlayerHead(str(battle, "challenger"), 40.dp)
            // weight(1f) gives the text column whatever width is left after the 40dp head and the
            // fixed-width buttons, so long names are cut with an ellipsis rather than pushing the
            // buttons aside.
            Column(Modifier.weight(1f)) {
                Text(str(battle, "challenger") + " против " + str(battle, "defender"),
                    color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis, maxLines = 1)
                // Only STARTING_BATTLE and IN_BATTLE have their own labels; any other state value
                // gets "ждёт решения". The line turns AGold while resolving.
                Text(
                    expTypeName(str(battle, "type")) + " гим · " +
                        when (str(battle, "state")) {
                            "STARTING_BATTLE" -> "подготовка"
                            "IN_BATTLE" -> "бой идёт"
                            else -> "ждёт решения"
                        } + " · " + fmtDate(battle.long("at")),
                    color = if (resolving) AGold else CubeStyle.muted, fontSize = 10.sp,
                    maxLines = 1
                )
            }
            // With all three buttons shown, the row needs 300dp of buttons plus the 130dp cancel
            // button.
            if (resolving) {
                SButton("Победа", Modifier.width(100.dp), height = 34.dp, color = AGreen, onClick = { winAction(battle) })
                SButton("Защита", Modifier.width(100.dp), danger = false, primary = true, height = 34.dp, onClick = { defendAction(battle) })
                SButton("Не засч.", Modifier.width(100.dp), danger = false, height = 34.dp, onClick = { voidAction(battle) })
            }
            // Cancelling fires through onHeld rather than a plain click, which is why the hint
            // asks the user to hold.
            StaffHoldButton("Отменить", CubeStyle.danger, Modifier.width(130.dp), height = 40.dp, hint = "удерживайте", onHeld = { cancelAction(battle) })
        }
    }
}
