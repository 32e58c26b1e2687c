/*
 * Holds Compose-observable state for one expedition launch wizard, so composables reading these
 * fields recompose when they change; reset readies the same instance for another slot.
 */
package net.valdator.hud.client.expedition

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Transient state for an in-progress expedition launch wizard.
 */
class WizardState {
    var slot by mutableIntStateOf(0)
    var step by mutableIntStateOf(0)

    var category by mutableStateOf("overworld")
    var location by mutableStateOf<ExpLocation?>(null)
    var pokemon by mutableStateOf<ExpPokemon?>(null)
    var hours by mutableIntStateOf(0)
    /**
     * Observable map, so adding, changing or removing an entry also triggers recomposition.
     */
    val supplies = mutableStateMapOf<String, Int>()

    var launching by mutableStateOf(false)
    var launchedAt by mutableLongStateOf(0L)

    /**
     * Clears every choice except category, which keeps its last value.
     */
    fun reset(slotIndex: Int) {
        slot = slotIndex
        step = 0
        location = null
        pokemon = null
        hours = 0
        supplies.clear()
        launching = false
        launchedAt = 0L
    }

    /**
     * Sums all quantities, giving 0 when no supplies are chosen.
     */
    fun suppliesTotal(): Int = supplies.values.sum()
}
