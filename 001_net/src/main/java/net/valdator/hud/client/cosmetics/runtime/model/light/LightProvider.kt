package net.valdator.hud.client.cosmetics.runtime.model.light

/** The light at a world position, for particles drawn without their wearer's light. */
interface LightProvider {
    fun getLight(x: Float, y: Float, z: Float): Light

    object FullBright : LightProvider {
        override fun getLight(x: Float, y: Float, z: Float): Light = Light.FULL_BRIGHT
    }
}
