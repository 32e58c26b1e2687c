/*
 * Renders one row of the control page's lazy list. It draws the entry at the given index with
 * screen.PersonRow and the shared state. When the game is not running and control is set, it adds
 * a hold-to-confirm danger button, and holding that button sends a "hitler.h.remove" event
 * carrying the entry's id.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.google.gson.JsonObject

import net.valdator.hud.client.ui.CubeStyle

@Composable
internal fun HitlerControlRow(p: JsonObject, running: Boolean, control: Boolean, screen: HitlerScreen, state: JsonObject) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // weight(1f) gives the person row all the width left after the 6.dp spacer and the
            // 90.dp button.
            Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                screen.PersonRow(state, p)
            }
            // Both conditions must hold; otherwise the row holds only the person entry.
            if (!running && control) {
                Spacer(Modifier.width(6.dp))
                StaffHoldButton(
                    "Убрать",
                    CubeStyle.danger,
                    Modifier.width(90.dp),
                    height = 36.dp,
                    onConfirm = {
                        EventClient.send("hitler.h.remove") { addProperty("id", p.evStr("id")) }
                    },
                )
            }
        }
    }
