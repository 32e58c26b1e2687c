/*
 * Requests details for every crate in order, pausing 120 ms between requests
 */
package net.valdator.hud.client.crates

import kotlinx.coroutines.delay

internal suspend fun detailEachCrate(crates: List<CrateDefinition>) {
    for (crate in crates) {
        CratesClientState.detail(crate.id)
        delay(120L)
    }
}
