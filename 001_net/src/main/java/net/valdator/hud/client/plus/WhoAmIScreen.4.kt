/*
 * Draws the header row of a Compose screen for a question-and-guess game built on PlusScreenBase;
 * the JsonObject state given to TopBar sets the phase pill's colour and whether the host tab
 * shows.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import net.valdator.hud.client.expedition.UiSounds
import net.valdator.hud.client.ui.CubeButton
import net.minecraft.class_310

/** Кто я? Покемон. */
class WhoAmIScreen : PlusScreenBase() {

    // Title, phase pill, tabs (the control tab only for the host) and the close button.
    @Composable
    private fun TopBar(state: JsonObject) {
        Row(Modifier.fillMaxWidth().height(48.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Modifier.weight(1f) gives the title all row width left over after the pill, tabs and
            // button take their own sizes.
            ThemedTitle(GameThemes.whoAmI,
                "КТО Я? · ПОКЕМОН", "Своего покемона вы не видите: задавайте вопросы и угадывайте",
                Modifier.weight(1f))
            // The pill is WGreen only when evStr returns exactly "TURN" for phase; any other value
            // shows WYellow.
            SPill(phaseLabel(state).uppercase(),
                color = if (evStr(state, "phase") == "TURN") WGreen else WYellow)
            // A tab is highlighted when tab equals its key, and that same key is passed to go on
            // click.
            PlusTab("Игра", "trophy", tab == "game", WGold, 0, 96) { go("game") }
            if (evFlag(state, "host")) PlusTab("Ведущий", "settings-cog", tab == "control", WGreen, 0, 108) { go("control") }
            CubeButton("Закрыть", icon = "close", onClick = {
                UiSounds.play(UiSounds.Kind.CLICK); class_310.method_1551().method_1507(null)
            })
        }
    }

}
