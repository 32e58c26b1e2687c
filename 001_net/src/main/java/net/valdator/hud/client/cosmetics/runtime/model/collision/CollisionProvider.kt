package net.valdator.hud.client.cosmetics.runtime.model.collision

/** Whether a world position is inside something solid, so particles stop there. */
interface CollisionProvider {
    fun isSolid(x: Float, y: Float, z: Float): Boolean

    object None : CollisionProvider {
        override fun isSolid(x: Float, y: Float, z: Float): Boolean = false
    }
}
