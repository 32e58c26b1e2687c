/*
 * Builds the lab screen body: it derives the cooldown, the success chance and a lock reason from
 * the lab state, then lays out three columns of panels above a centered start button. The caller
 * holds the catalyst and booster selections and passes them in with their setters, so every panel
 * and the button see the same values. While an experiment animation runs, the lab is cooling down
 * or the required Pokémon is missing, the button is disabled and shows that reason instead of the
 * chance.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import net.valdator.hud.client.expedition.ExpButton
import net.valdator.hud.client.expedition.LocalSecond
import net.valdator.hud.client.expedition.expPokemonName

private val LabAccent = Color(0xFF58E0FF)

/** Экран лаборатории: образцы и ускорители слева, машина в центре, исходы и шансы справа, внизу кнопка запуска. */
@Composable
private fun LabBody(
    lab: LabInfo,
    anim: LabAnim?,
    catalyst: Boolean,
    boosters: Int,
    setCatalyst: (Boolean) -> Unit,
    setBoosters: (Int) -> Unit,
) {
    val now = LocalSecond.current.value
    // Cooldown is measured from whichever is later, the shared ticking second or the system clock.
    val cooldown = lab.cooldownNow(maxOf(now, System.currentTimeMillis()))
    val chance = lab.chance(catalyst, boosters)
    val busy = anim != null
    // The order sets priority: a running experiment hides the cooldown, and the cooldown hides a
    // missing required Pokémon. A null result means the run is allowed.
    val lockReason = when {
        busy -> "Идёт эксперимент…"
        cooldown > 0 -> "Лаборатория остывает: ${fmtClock(cooldown)}"
        !lab.hasRequired -> "В команде нет ${expPokemonName(lab.required)}"
        else -> null
    }
    Column(Modifier.fillMaxSize(), Arrangement.spacedBy(10.dp)) {
        Row(
            Modifier.weight(1f).fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Слева — образцы и ускорители
            Column(Modifier.width(300.dp).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The sample panel takes the leftover height through its weight, while the
                // catalyst and booster cards below it keep their natural size.
                SamplePanel(lab, busy, Modifier.fillMaxWidth().weight(1f))
                CatalystCard(lab, catalyst, busy, setCatalyst)
                BoosterCard(lab, boosters, catalyst, busy, setBoosters)
            }
            MachinePanel(lab, anim, chance, catalyst, boosters, Modifier.weight(1f).fillMaxHeight())
            Column(Modifier.width(300.dp).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                OutcomePanel(lab, chance, Modifier.fillMaxWidth().weight(1f))
                OddsPanel(lab, catalyst, boosters, Modifier.fillMaxWidth())
            }
        }
        // Кнопка запуска по центру
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
            // The handler is remembered per lab, catalyst and booster count, so a click always
            // sends the current selection. The booster count is sent as a string, and the catalyst
            // flag as a boolean property.
            val run = remember(lab, catalyst, boosters) { { labRequest("lab.start") { it.addProperty("catalyst", catalyst); it.addProperty("boosters", boosters.toString()) } } }
            ExpButton(
                lockReason ?: "Запустить эксперимент · шанс $chance%",
                Modifier.width(430.dp),
                if (lockReason == null) "zap" else "lock",
                enabled = lockReason == null, height = 44.dp, accent = LabAccent, onClick = run,
            )
        }
    }
}
