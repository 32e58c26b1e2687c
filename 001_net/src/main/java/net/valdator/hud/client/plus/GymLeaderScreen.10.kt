/*
 * Draws a battle tab from a JSON snapshot. With no battle object it shows a placeholder; otherwise
 * it shows the two sides, outcome buttons and a cancel control. Every button calls act with the
 * battle's session string and an action word. The canControl flag, read once per composition,
 * gates all of them.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.gson.JsonObject

import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle

/**
 * Screen built on PlusScreenBase; its battle tab reads only fields of the passed JsonObject and
 * keeps no state of its own.
 */
class GymLeaderScreen : PlusScreenBase() {

    @Composable
    private fun BattleTab(data: JsonObject, color: Color) {
        // The safe cast yields null when "battle" is missing, JSON null or not an object, so all
        // three cases fall into the placeholder below.
        val battle = data.get("battle") as? JsonObject
        if (battle == null) {
            // Нет активного боя.
            Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally) {
                CubeIcon("trophy", CubeStyle.muted, 46.dp)
                Spacer(Modifier.height(10.dp))
                Text("Сейчас боя нет", color = CubeStyle.text, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Text("Когда начнётся бой, управлять им можно будет здесь", color = CubeStyle.muted, fontSize = 11.sp)
            }
            // Returning early leaves battle known non-null for the rest of the method.
            return
        }

        // Only the exact string "RESOLVING" shows the outcome buttons; any other state shows the
        // waiting text instead.
        val resolving = battle.str("state") == "RESOLVING"
        // One flag both disables the three outcome buttons and hides the cancel button entirely.
        val can = battle.flag("canControl")
        // The same session value is sent with every action, so all four buttons act on this one
        // battle.
        val session = battle.str("session")

        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            // Стороны.
            ExpPanel(
                Modifier.fillMaxWidth().height(110.dp), accent = color, padding = 14.dp
            ) {
                Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically) {
                    // The side fields must be JSON objects or absent, since asJsonObject is
                    // applied to whatever element is present.
                    SideCard(battle["challenger"]?.asJsonObject, "ЧЕЛЛЕНДЖЕР", GymGold, Modifier.weight(1f, false).fillMaxSize())
                    Spacer(Modifier.width(2.dp))
                    // With weights 1, 0.14 and 1, the VS box gets 0.14 / 2.14, about 6.5%, of the
                    // row width left after the 2dp spacer.
                    Box(Modifier.weight(0.14f, false).fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text("VS", color = CubeStyle.muted2, fontSize = 15.sp,
                            fontWeight = FontWeight.Black, letterSpacing = 1.sp)
                    }
                    SideCard(battle["defender"]?.asJsonObject, "ДЕФЕНДЕР", Color(0xFF55A0FF), Modifier.weight(1f, false).fillMaxSize())
                }
            }

            // Состояние.
            if (resolving) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top) {
                    SButton("Победа игроку", Modifier.weight(1f), "check", enabled = can, height = 54.dp, tint = GymGreen) {
                        act(session, "win")
                    }
                    SButton("Гим защищён", Modifier.weight(1f), "x", false, danger = true, enabled = can, height = 54.dp) {
                        act(session, "lose")
                    }
                    SButton("Не засчитывать", Modifier.weight(1f), "refresh", false, enabled = can, height = 54.dp) {
                        act(session, "restart")
                    }
                }
                Text("«Не засчитывать» не выдаёт перерыв: игрок сможет вызвать гим заново.",
                    color = CubeStyle.muted, fontSize = 11.sp)
            } else {
                Text("Пока бой Cobblemon не закончится, исход выбрать нельзя.",
                    color = CubeStyle.muted, fontSize = 11.sp)
            }

            // This weighted spacer takes the free height of the full-size column, pushing the
            // cancel button to the bottom.
            Spacer(Modifier.weight(1f))
            if (can) {
                StaffHoldButton(
                    "Отменить зависший бой", CubeStyle.danger,
                    Modifier.width(320.dp), height = 44.dp, hint = "только если всё зависло"
                ) { act(session, "cancel") }
            }
        }
    }
}
