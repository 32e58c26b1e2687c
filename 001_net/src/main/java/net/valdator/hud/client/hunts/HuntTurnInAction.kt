/*
 * A no-argument callback that opens the global turn-in page for one hunt, and does nothing if that
 * hunt is completed or the board is locked.
 */
package net.valdator.hud.client.hunts

internal class HuntTurnInAction(
    private val hunt: net.valdator.hud.client.hunts.HuntTarget,
    private val global: net.valdator.hud.client.hunts.GlobalHunts,
    private val nav: net.valdator.hud.client.hunts.HuntsNav,
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        if (!hunt.completed && !global.locked)
            nav.turnIn("global", hunt.index)
    }
}
