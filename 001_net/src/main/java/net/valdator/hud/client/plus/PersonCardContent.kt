/*
 * Lays out one roster candidate as a row: a player head and the name read from the person object,
 * then two fixed-width assignment buttons. The leader flag together with the deputy and member
 * counts decides whether each button is enabled, so callers must pass current counts. Each click
 * handler is remembered with the person as its key, so recomposing with the same object reuses the
 * same lambda. A different person creates a new one.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeStyle

/** Card row for a roster candidate: head, name and the deputy / member assignment buttons. */
private class PersonCardContent(
    private val person: JsonObject,
    private val leader: Boolean,
    private val deputies: Int,
    private val members: Int,
    private val color: Color,
) : @Composable BoxScope.() -> Unit {
    @Composable
    override fun invoke(scope: BoxScope) {
        Row(
            Modifier.fillMaxSize().padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            net.valdator.hud.client.ui.PlayerHead(str(person, "name"), 34.dp)
            // weight(1f) gives the name whatever width is left between the head and the two
            // fixed-width buttons. A long name is cut with an ellipsis on a single line.
            Text(
                str(person, "name"),
                Modifier.weight(1f),
                color = CubeStyle.text,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // The deputy button is enabled only for a leader while no deputy exists. A count of 0
            // enables it and 1 disables it.
            SButton(
                "Замест.", Modifier.width(110.dp), primary = false, enabled = leader && deputies < 1, height = 36.dp,
                accentColor = GymBlue, onClick = remember(person) { { DeputyAssign(person) } },
            )
            // The member button allows at most two members: counts 0 and 1 enable it, and 2
            // disables it. Clicking sends the assign payload built from this person.
            SButton(
                "Участник",
                Modifier.width(116.dp),
                enabled = leader && members < 2,
                height = 36.dp,
                accentColor = color,
                onClick = remember(person) { { GymClient.send("gym.m.assign", AssignPayload(person)) } },
            )
        }
    }
}
