/*
 * Opens the success panel when a new successful turn-in arrives.
 */
package net.valdator.hud.client.hunts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

/** After a successful turn-in newer than the baseline, route to the success panel. */
@Composable
internal fun HuntsBodySuccessEffect(success: TurnedIn?, baseline: Int, nav: HuntsNav) {
    // Keyed on success, so it reruns only when a different turn-in value arrives.
    LaunchedEffect(success) {
        // Ids at or below baseline are skipped; with baseline 5, id 5 is ignored and id 6 shows.
        if (success != null && success.id > baseline && success.ok) nav.show { TurnInSuccess(nav, success) }
    }
}
