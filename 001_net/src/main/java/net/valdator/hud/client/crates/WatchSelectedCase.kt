package net.valdator.hud.client.crates

import kotlinx.coroutines.delay

internal suspend fun watchSelectedCase(selected: CrateDefinition?) {
    // No selection means nothing to watch.
    val caseId = selected?.id ?: return
    // Keep requesting details until the selected crate's prizes have arrived
    while (CratesClientState.crates.any { it.id == caseId && it.prizes.isEmpty() }) {
        // Stops as soon as the crate has prizes or leaves the list.
        CratesClientState.detail(caseId)
        delay(1500L)
    }
}
