/*
 * Builds the content lambda for one gym member row from a JsonObject: the player's head, a name
 * column, a role and online status line, and a challenge button. The name column takes all width
 * left between the head and the fixed 150 dp button. The button's flag argument is true only when
 * canChallenge and the person's online flag are both true. The click handler is memoized with
 * remember, so it is rebuilt only when screen or person changes.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.gson.JsonObject

import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.PlayerHead

// Panel row for one gym member: head, name, role/online state and the challenge button.
internal fun ChallengeTabItemContent(person: JsonObject, canChallenge: Boolean, color: Color, screen: GymScreen): @Composable BoxScope.() -> Unit = {
    Row(modifier=Modifier.fillMaxSize().padding(horizontal=16.dp), horizontalArrangement=Arrangement.Start, verticalAlignment=Alignment.CenterVertically) {
        PlayerHead(str(person,"name"), 46.dp); Spacer(Modifier.width(14.dp))
        // Only one line of the name is shown, so a long name cannot push the row taller.
        Column(Modifier.weight(1f), verticalArrangement=Arrangement.Top, horizontalAlignment=Alignment.Start) { Text(str(person,"name"), color=CubeStyle.text, fontSize=13.sp, fontWeight=FontWeight.Bold, maxLines=1)
            // Any role other than exactly LEADER gets the second label. The online flag picks both
            // the status text and its colour, so the line is GymGreen only for an online person.
            Text((if (str(person,"role")=="LEADER") "Лидер" else "Заместитель")+" · "+(if (flag(person,"online")) "в сети" else "не в сети"), color=if(flag(person,"online")) GymGreen else CubeStyle.muted, fontSize=11.sp) }
        // For example, canChallenge true with an offline person passes false, the same as
        // canChallenge false.
        SButton("Бросить вызов", Modifier.width(150.dp), "sparkles", false,false, canChallenge && flag(person,"online"), 38.dp, color, onClick = remember(screen, person) { ChallengeAction(screen, person) }) }
}
