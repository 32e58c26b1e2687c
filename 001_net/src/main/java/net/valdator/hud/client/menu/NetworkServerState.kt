/*
 * Remembers which backend the current server runs (ruby, sapphire, tournament...), as the server
 * names it on cubenethud:backend_identity. The HUD reads it for the server tag; leaving clears it.
 */
package net.valdator.hud.client.menu

object NetworkServerState {
    @Volatile
    var currentBackend: String? = null
        private set

    fun accept(backend: String) {
        currentBackend = backend
    }

    fun clear() {
        currentBackend = null
    }
}
