/*
 * Holds shared composable lambdas for the guild live screen. One draws an Emblem for a pokemon
 * species at a given size. The other lays out a confirmation body whose message comes from
 * GuildClientState and whose two buttons call back into it.
 */
package net.valdator.hud.client.guild

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.ui.CubeButton
import net.valdator.hud.client.ui.CubeStyle

internal object ComposableSingletonsGuildLiveScreen {
    /**
     * Prefixes the species so the Emblem key becomes e.g. "pokemon:pikachu"; size passes through
     * unchanged.
     */
    internal val `lambda$-165073513`: @Composable (String, Int) -> Unit = { species, size ->
        Emblem("pokemon:$species", CubeStyle.accent, size, "guildboss-model")
    }

    /**
     * Extends ColumnScope, so it must be invoked inside a Column; the message is re-read on each
     * composition.
     */
    internal val `lambda$2090855045`: @Composable ColumnScope.() -> Unit = {
        Text(GuildClientState.confirmationMessage(), color = CubeStyle.text, fontSize = 10.sp)
        Spacer(Modifier.height(12.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            // Arrangement.End pushes both buttons to the right edge, cancel first, then approve
            // after a 7dp gap.
            CubeButton("Отмена", "close") { GuildClientState.cancelConfirmation() }
            Spacer(Modifier.width(7.dp))
            CubeButton("Подтвердить", "check", true) { GuildClientState.approveConfirmation() }
        }
    }
}
