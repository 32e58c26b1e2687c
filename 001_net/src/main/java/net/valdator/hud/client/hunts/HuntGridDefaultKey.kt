/*
 * A key function that returns null for every hunt target.
 */
package net.valdator.hud.client.hunts

object HuntGridDefaultKey : kotlin.jvm.functions.Function1<net.valdator.hud.client.hunts.HuntTarget, kotlin.Nothing?> {
    override fun invoke(it: net.valdator.hud.client.hunts.HuntTarget) = null
}
