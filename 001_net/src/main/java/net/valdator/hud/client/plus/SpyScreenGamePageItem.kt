/*
 * Draws one player row inside a lazy list for a voting game screen, reading each player's fields
 * from Gson JSON objects through evStr and evFlag. The class holds the rows, the viewer's own
 * record, the game state and two flags, and its invoke extension renders the row at itemIndex.
 * Rows are highlighted when the viewer's vote matches the player's id, show status pills only
 * while the game runs, and offer a vote button only when voting is allowed.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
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

@Composable
internal fun SpyPlayerRow(i: Int, p: JsonObject, me: JsonObject, running: Boolean, state: JsonObject, canVote: Boolean) {
        val alive = evFlag(p, "alive")
        // A match switches the row to the green background, the thicker border and the vote pill.
        val voted = evStr(me, "vote") == evStr(p, "id")
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(LocalGameTheme.current.corner))
                .background(
                    if (voted) SGreen.copy(alpha = 0.15f)
                    else Color(0x33000000)
                )
                .border(
                    if (voted) 2.dp else 1.dp,
                    if (voted) SGreen else CubeStyle.border,
                    RoundedCornerShape(LocalGameTheme.current.corner)
                )
                .padding(horizontal = 10.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            PlayerHead(evStr(p, "name"), 26.dp)
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // The %02d pattern pads to two digits, so index 0 prints as 01 and index 11 as 12.
                Text("ОБЪЕКТ №%02d".format(i + 1),
                    color = CubeStyle.muted, fontSize = 8.sp, letterSpacing = 2.sp, lineHeight = 10.sp)
                // The name is dimmed only for players who are out while the game runs; before that
                // every name uses the normal text colour.
                Text(evStr(p, "name"),
                    color = if (!alive && running) CubeStyle.muted else CubeStyle.text,
                    fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
            if (running) {
                if (alive) SPill("В ИГРЕ", SGreen)
                else Stamp("ВЫБЫЛ", SRed)
            }
            // The turn marker needs both a running game and an alive player whose id equals the
            // state's "current" value.
            if (running && alive && evStr(p, "id") == evStr(state, "current")) SPill("ХОДИТ", SGold)
            // A cast vote replaces the button. Otherwise the button needs canVote, an alive target
            // and an id other than the state's "self" value. remember(p) keeps the same click
            // action across recompositions until p changes.
            if (voted) {
                SPill("ВАШ ГОЛОС", SGreen, icon = "check")
            } else if (canVote && alive && evStr(p, "id") != evStr(state, "self")) {
                SButton("Голосовать", Modifier.width(130.dp), "hand",
                    height = 30.dp, accent = SRed,
                    onClick = remember(p) { SpyScreenVoteAction(p) })
            }
        }
    }

/** Votes to exclude the player. */
internal class SpyScreenVoteAction(private val p: JsonObject) : () -> Unit {
    override fun invoke() = EventClient.send("spy.vote") { addProperty("target", evStr(p, "id")) }
}
