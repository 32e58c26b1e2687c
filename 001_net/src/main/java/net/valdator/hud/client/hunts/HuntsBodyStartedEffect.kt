/*
 * Sets the shared started flag to true once, on first composition.
 */
package net.valdator.hud.client.hunts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState

/** Sets the start flag once the effect launches. */
@Composable
internal fun HuntsBodyStartedEffect(started: MutableState<Boolean>) {
    // Keyed on Unit, so recompositions never relaunch it; it runs again only after leaving and
    // re-entering composition.
    LaunchedEffect(Unit) { started.value = true }
}
