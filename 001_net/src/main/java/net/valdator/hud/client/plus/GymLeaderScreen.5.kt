/*
 * Renders the home tab of a gym leader screen from one JsonObject, with gym statistics and
 * editable settings in two equal-width columns. Both columns read fields straight from the object.
 * A single leader flag, true for a leader or a deputy, is passed to every settings card. The
 * description lives in local state, so the counter in its card title follows edits as they are
 * made.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeStyle

class GymLeaderScreen : PlusScreenBase() {

    @Composable
    private fun HomeTab(data: JsonObject, color: Color) {
        // The remember key is the incoming description, so a new server value replaces the local
        // text. Otherwise edits survive recomposition.
        val leader = flag(data, "isLeader") || flag(data, "isDeputy"); val desc = remember(str(data,"desc")) { mutableStateOf(str(data,"desc")) }
        Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
            Column(Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.Start) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    Fact("Побед гима", "${int(data,"wins")}", GymGreen, Modifier.weight(1f))
                    Fact("Поражений гима", "${int(data,"losses")}", GymRed, Modifier.weight(1f))
                    // A negative winRate means there is no rate yet and shows a dash. For example,
                    // -1 shows "—" and 57 shows "57%".
                    Fact("Винрейт", if (int(data,"winRate") < 0) "—" else "${int(data,"winRate")}%", GymGold, Modifier.weight(1f))
                    // Strikes are shown out of a fixed 3, and the value turns gold once at least
                    // one is recorded.
                    Fact("Страйки", "${int(data,"strikes")}/3", if (int(data,"strikes") > 0) GymGold else CubeStyle.muted, Modifier.weight(1f))
                    Fact("Награды", "${int(data,"winRewards")}/${int(data,"lossRewards")}", GymBlue, Modifier.weight(1f))
                }
                // The counter reads the edited state, not the data, so typing 12 characters shows
                // "12/240".
                val descTitle = "Описание для игроков · ${desc.value.length}/240"
                // The same state object goes to the content, which ties edits to this title.
                Card(descTitle, Modifier.fillMaxWidth().height(176.dp)) { descriptionContent(desc, leader, data, color, this) }
                Card("Перерыв после поражения игрока", Modifier.fillMaxWidth().height(108.dp)) { rulesContent(data, color, leader, this) }
                Card("Награды гима", Modifier.fillMaxWidth().height(150.dp)) { rewardsContent(data, this) }
                // This weighted spacer takes the leftover height and keeps the fixed-height cards
                // at the top.
                Spacer(Modifier.weight(1f))
            }
            Column(Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.Start) {
                PointCard("Точка гима", "Сюда телепортируются игроки", str(data,"warp"), "gym.m.warp", leader, color)
                PointCard("Арена боя", "Отсюда начинаются бои", str(data,"arena"), "gym.m.arena", leader, color)
                Card("Режим боя", Modifier.fillMaxWidth().height(108.dp)) { battleModeContent(leader, data, color, this) }
                // A blank server field marks the card with a gold accent. Otherwise no accent is
                // passed.
                Card("Сервер гима", Modifier.fillMaxWidth().height(108.dp), accent = if (str(data,"server").isBlank()) GymGold else null) { serverContent(data, leader, this) }
                // This notice appears only for players who are neither leader nor deputy.
                if (!leader) Text("Менять настройки могут лидер и заместитель. Вы можете управлять боем.", color = CubeStyle.muted, fontSize = 11.sp, lineHeight = 15.sp)
                Spacer(Modifier.weight(1f))
            }
        }
    }

}
