/*
 * Renders the control page's player list, with one HostRow per signed-up player, built from the
 * shared state and control flag.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeStyle

class WhoAmIScreen : PlusScreenBase() {
	
	// Player card of the control page: a hint while nobody signed up, then one host row per player.
	@Composable
	private fun ColumnScope.controlPageBody(players: List<JsonObject>, state: JsonObject, control: Boolean) {
		// The hint is drawn above the column rather than replacing it, so with no players the
		// column is simply empty.
		if(players.isEmpty()) Text("Пока никто не записался.", color = CubeStyle.muted, fontSize = 11.sp)
		LazyColumn(
			modifier = Modifier.fillMaxSize(),
			verticalArrangement = Arrangement.spacedBy(6.dp),
		) {
			// Each player's "id" is the row key, which LazyColumn requires to be unique; it keeps
			// row state tied to the player when the list reorders.
			items(players, key = { evStr(it, "id") }) { p ->
				HostRow(state, p, control)
			}
		}
	}
}
