/*
 * PlayerCard draws one participant's card from two JSON objects: the shared game state and a
 * single person, read through the evStr, evFlag and evInt helpers. The card has a fixed height and
 * a gradient frame, with three stacked parts: a header holding the head, the name and status
 * badges, a middle area showing either a Pokémon model or a dimmed ball placeholder, and a footer
 * label. The frame, the header colour and the badges depend on two derived values: whether the
 * person is solved, and whether it is their turn now. Nothing is stored here, so every
 * recomposition rebuilds the card from the JSON it is given.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.expedition.NativePokemon
import net.valdator.hud.client.ui.PlayerHead

class WhoAmIScreen : PlusScreenBase() {
    @Composable
    fun PlayerCard(
        state: JsonObject,
        person: JsonObject,
        modifier: Modifier,
    ) {
        val solved = evFlag(person, "solved")
        // Both checks must pass: if the id matches state "current" but phase is anything other
        // than "TURN", current is false, so the turn frame and the badge are not shown.
        val current = evStr(person, "id") == evStr(state, "current") && evStr(state, "phase") == "TURN"
        val species = evStr(person, "species")
        // Visibility depends only on a non-blank pokemon name, and species is checked separately
        // further down. A person with a name but no species therefore shows the name in the footer
        // and the ball placeholder in the middle.
        val visible = evStr(person, "pokemon").isNotBlank()
        val th = LocalGameTheme.current
        val outer = RoundedCornerShape(16.dp)
        val inner = RoundedCornerShape(13.dp)
        val frame =
            when {
                // The branches are checked in order, so solved wins over current: a solved player
                // whose turn it is gets this four-stop frame, whose first and last stops are
                // equal.
                solved ->
                    Brush.linearGradient(
                        listOf(
                            Color(0xFFFFD84A),
                            Color(0xFFFF7BD5),
                            Color(0xFF4EE1FF),
                            Color(0xFFFFD84A),
                        ),
                    )
                current -> Brush.linearGradient(listOf(Color(0xFFFFD84A), Color(0xFFFFA630)))
                else -> Brush.linearGradient(listOf(Color(0xFFEF3B4D), Color(0xFF7A1424)))
            }
        // The outer shape has a 16dp radius and 3dp of padding, and the inner shape uses 13dp,
        // which is 16 minus 3. This keeps the inner corners concentric with the visible border.
        Column(modifier.height(200.dp).clip(outer).background(frame, outer).padding(3.dp)) {
            Column(
                Modifier
                    .fillMaxSize()
                    .clip(inner)
                    .background(Color(0xFF16090E), inner),
            ) {
                // The header colour switches only on solved. Being current changes just the frame
                // and adds the badge.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .background(if (solved) Color(0xFFB8860B) else WRed)
                        .padding(horizontal = 7.dp, vertical = 5.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    PlayerHead(evStr(person, "name"), 18.dp)
                    Spacer(Modifier.width(6.dp))
                    // weight(1f) gives the name all the leftover width, which keeps the badges
                    // pinned to the right edge.
                    Text(
                        evStr(person, "name") + if (evFlag(person, "own")) " (вы)" else "",
                        Modifier.weight(1f),
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        fontSize = 11.sp,
                        lineHeight = 13.sp,
                    )
                    if (current) {
                        Text(
                            "ХОДИТ",
                            color = Color(0xFFFFF3B0),
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 1.sp,
                        )
                    }
                    // This badge is independent of the one above, so both appear when a solved
                    // player is also current.
                    if (solved) {
                        Text(
                            "№${evInt(person, "place")}",
                            color = Color(0xFFFFF3B0),
                            fontWeight = FontWeight.Bold,
                            fontSize = 11.sp,
                        )
                    }
                }
                // weight(1f) lets this area fill whatever remains of the 200dp after the header
                // and footer take their natural height.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .background(
                            Brush.radialGradient(listOf(Color(0xFF5A1626), Color(0xFF16090E))),
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    if (visible && species.isNotBlank()) {
                        // The first argument is built from the person id, so each card passes a
                        // distinct string, and the species is prefixed with the "cobblemon:"
                        // namespace.
                        NativePokemon("who-${evStr(person, "id")}", "cobblemon:$species", 84.dp, "whocards", 0f, null, false)
                    } else {
                        // The Box centres its children, so the "?" text is drawn over the faded
                        // ball. When the state is not running, the text is empty and only the ball
                        // shows.
                        Box(Modifier.alpha(0.32f)) {
                            Ball(62.dp, th)
                        }
                        Text(
                            if (evFlag(state, "running")) "?" else "",
                            color = Color.White,
                            fontSize = 30.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
                Box(
                    Modifier
                        .fillMaxWidth()
                        .background(Color(0xFFF3EDE6))
                        .padding(horizontal = 6.dp, vertical = 4.dp),
                    Alignment.Center,
                ) {
                    // The label is chosen in priority order: the pokemon name when visible, then
                    // the hidden text while running, then the fallback label.
                    Text(
                        if (visible) {
                            evStr(person, "pokemon")
                        } else if (evFlag(state, "running")) {
                            "Покемон скрыт"
                        } else {
                            "Заявка"
                        },
                        color = Color(0xFF2A0D14),
                        fontWeight = FontWeight.Bold,
                        fontSize = 11.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 13.sp,
                    )
                }
            }
        }
    }
}
