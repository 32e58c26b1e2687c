/*
 * Provides a screen, built on PlusScreenBase, whose Setting rows let the user step a named value
 * down or up by sending spy.h.setting events. The shown value is only the string the caller
 * passes, so a row changes only when the caller recomposes it with a new value.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.ui.CubeStyle

class SpyScreen : PlusScreenBase() {
    /**
     * Draws one setting row: a label, a minus button, the value, and a plus button,
     * each button sending a setting event for [key].
     */
    @Composable
    private fun Setting(label: String, value: String, key: String, enabled: Boolean) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the label all the width left after the three fixed 40dp slots and
            // the 6dp gaps.
            Text(label, modifier = Modifier.weight(1f), color = CubeStyle.muted, fontSize = 10.sp)
            // remember(key) keeps the same click lambda across recompositions and rebuilds it only
            // when key changes, while enabled is passed on its own.
            SButton("\u2212", modifier = Modifier.width(40.dp), enabled = enabled, height = 28.dp,
                onClick = remember(key) {
                    {
                        // The event carries a relative step under key, -1 here and +1 for the plus
                        // button, rather than a new absolute value.
                        EventClient.send("spy.h.setting") { addProperty(key, -1) }
                    }
                }
            )
            Text(value, modifier = Modifier.width(40.dp), color = SGold, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            SButton("+", modifier = Modifier.width(40.dp), enabled = enabled, height = 28.dp,
                onClick = remember(key) {
                    {
                        EventClient.send("spy.h.setting") { addProperty(key, 1) }
                    }
                }
            )
        }
    }

}
