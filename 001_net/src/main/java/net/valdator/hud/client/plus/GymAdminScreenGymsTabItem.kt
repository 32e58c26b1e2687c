/*
 * Draws one row of the admin gym list: an item icon and type icon, the gym name with a leader
 * summary, an open or closed pill, and action buttons. All text comes from the gym JSON through
 * str, int and flag, looked up by key, and isOpen and hasLeader decide the labels and which
 * buttons appear. Each button handler is built from the gym and remembered, so recomposition keeps
 * the same handler until the gym object changes.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.expedition.ExpTypeIcon
import net.valdator.hud.client.expedition.NativeItem
import net.valdator.hud.client.ui.CubeStyle

/**
 * The gym data and both flags are fixed when the item is built, so a change in open state or
 * leader needs a new item.
 */
class GymAdminScreenGymsTabItem(
    private val gym: JsonObject,
    private val isOpen: Boolean,
    private val hasLeader: Boolean
) {
    @Composable
    operator fun invoke(column: BoxScope) {
        // closed picks the toggle label: an open gym shows "Закрыть" and a closed one shows
        // "Открыть".
        val closed = !isOpen
        // canRemove just mirrors hasLeader and controls the leader summary, its green colour and
        // the strike and remove buttons.
        val canRemove = hasLeader
        Row(
            modifier = Modifier.fillMaxSize().padding(horizontal = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(modifier = Modifier.size(44.dp), contentAlignment = Alignment.Center) {
                // The file name is "ag-" plus the gym's type value, so type "fire" gives
                // "ag-fire".
                NativeItem(
                    filename = "ag-" + str(
                        gym,
                        "type"
                    ), item = str(gym, "icon"), size = 30.dp, fx = "abody", cap = null
                )
            }
            ExpTypeIcon(str(gym, "type"), 24.dp)
            // weight(1f) gives the text column only the width left after the fixed-size icon and
            // buttons, so a long name is cut with an ellipsis instead of pushing the buttons off
            // the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = str(gym, "name"),
                    color = CubeStyle.text,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1
                )
                // With a leader this line shows the leader, roster out of 4 and strikes out of 3,
                // in green only when leaderOnline is set. Without a leader it shows the muted
                // "Лидера нет".
                Text(
                    text = if (canRemove) "${str(gym, "leader")} · состав ${gym.int("roster")}/4 · страйки ${gym.int("strikes")}/3" else "Лидера нет",
                    color = if (canRemove && flag(gym, "leaderOnline")) AGreen else CubeStyle.muted,
                    fontSize = 10.sp,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1
                )
            }
            SPill(
                text = if (isOpen) "ОТКРЫТ" else "ЗАКРЫТ",
                color = if (isOpen) AGreen else CubeStyle.muted
            )
            val str = if (flag(gym, "apps")) "Заявки: да" else "Заявки: нет"
            val canRemove2 = Modifier.width(140.dp)
            // The key is the gym, so the same handler survives recomposition and is rebuilt only
            // for a different gym object.
            val remember = remember(gym) { GymsTabAction3(gym) }
            SButton(str, modifier = canRemove2, primary = false, height = 38.dp, onClick = remember)
            val str2 = if (closed) "Открыть" else "Закрыть"
            val canRemove3 = Modifier.width(110.dp)
            val remember2 = remember(gym) { GymsTabAction4(gym) }
            SButton(str2, modifier = canRemove3, primary = false, height = 38.dp, onClick = remember2)
            // Striking and removing need a leader, so both buttons are left out when there is
            // none.
            if (canRemove) {
                val canRemove4 = Modifier.width(100.dp)
                val remember3 = remember(gym) { GymsTabAction5(gym) }
                SButton("Страйк", modifier = canRemove4, primary = false, height = 38.dp, color = AGold, onClick = remember3)
                val canRemove5 = Modifier.width(110.dp)
                val canRemove6 = CubeStyle.danger
                val remember4 = remember(gym) { GymsTabAction6(gym) }
                // Removal goes through StaffHoldButton with a hold label and the danger colour,
                // unlike the other actions, which use a plain SButton.
                StaffHoldButton("Снять", modifier = canRemove5, color = canRemove6, height = 38.dp, holdLabel = "удерживайте", onConfirm = remember4)
            }
        }
    }

}
