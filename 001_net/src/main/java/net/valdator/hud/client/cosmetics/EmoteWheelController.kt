/*
 * Registers a client end-tick hook that advances EmoteWheelState, and holds the key binding that
 * EmoteWheelScreen polls to detect release.
 */
package net.valdator.hud.client.cosmetics

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.minecraft.class_304

object EmoteWheelController {
    private const val WHEEL_UI_ENABLED = false
    /**
     * Must be assigned before EmoteWheelScreen ticks or renders, or reading it throws.
     */
    lateinit var keyBinding: class_304

    @JvmStatic
    fun initialize() {
        ClientTickEvents.END_CLIENT_TICK.register(ClientTickEvents.EndTick {
            EmoteWheelState.tick()
        })
    }
}
