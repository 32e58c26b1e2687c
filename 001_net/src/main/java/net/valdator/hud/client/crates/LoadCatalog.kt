/*
 * Requests the catalog every two seconds until it reports loaded
 */
package net.valdator.hud.client.crates

import kotlinx.coroutines.delay

internal suspend fun loadCatalog() {
    while (!CratesClientState.catalogLoaded) {
        CratesClientState.catalog()
        delay(2000L)
    }
}
