// Stand-in for Cobblemon's CobblemonClient (client-side state).
package com.cobblemon.mod.common.client

/** The client's Cobblemon state; the stand-in host never starts a battle, so [battle] stays null. */
object CobblemonClient {
    var battle: Any? = null
}
