/*
 * Always reports ready, always grants acquisition, and ignores any notify message.
 */
package net.valdator.hud.client.ui

object CubeInteractionGate {
    fun ready(): Boolean = true

    fun tryAcquire(): Boolean = true

    @Suppress("UNUSED_PARAMETER")
    fun notify(message: String) = Unit
}
