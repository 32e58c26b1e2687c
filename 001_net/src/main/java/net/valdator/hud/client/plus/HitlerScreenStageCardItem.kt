/*
 * Renders one player row of a lazy list from a JSON player list and a shared JSON state object.
 * The state's power field chooses the control at the end of the row. The instance is invoked once
 * per list index and reads the player at that index. Each button's callback passes that player's
 * nick to sendChoice with a command string.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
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

// One player row in the stage card list: pill when already investigated, execute hold button or select button
@Composable
internal fun HitlerTargetRow(p: JsonObject, state: JsonObject) {
		val game = LocalGameTheme.current
		// Both checks are needed, so a player's investigated flag is ignored unless the current
		// power is INVESTIGATE.
		val investigated = evStr(state, "power") == "INVESTIGATE" && evFlag(p, "investigated")
		Row(
			Modifier.fillMaxWidth().clip(RoundedCornerShape(game.corner)).background(Color(0x33000000))
				.padding(horizontal = 10.dp, vertical = 5.dp), verticalAlignment = Alignment.CenterVertically
		) {
			PlayerHead(evStr(p, "name"), 24.dp)
			Spacer(Modifier.width(10.dp))
			// Weight 1f gives the name the width left after the head, the spacer and the 120dp
			// control.
			Text(evStr(p, "name"), Modifier.weight(1f), color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold)
			// Branch order matters. The investigated case is checked first, so any power other
			// than EXECUTION falls through to the select button, including INVESTIGATE on an
			// unchecked player.
			when {
				investigated -> SPill("УЖЕ ПРОВЕРЯЛИ", CubeStyle.muted)
				evStr(state, "power") == "EXECUTION" -> StaffHoldButton("Казнить", CubeStyle.danger, Modifier.width(120.dp), height = 30.dp) {
					sendChoice("-execute", evNick(p))
				}
				else -> SButton("Выбрать", Modifier.width(120.dp), "check", height = 30.dp, accent = HGold) {
					sendChoice("--select-bartender-target", evNick(p))
				}
			}
		}
	}
