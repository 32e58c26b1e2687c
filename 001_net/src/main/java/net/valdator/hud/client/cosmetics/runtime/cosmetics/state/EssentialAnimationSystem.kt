package net.valdator.hud.client.cosmetics.runtime.cosmetics.state

import net.valdator.hud.client.cosmetics.runtime.cosmetics.events.AnimationEventType
import net.valdator.hud.client.cosmetics.runtime.mod.cosmetics.CosmeticSlot
import net.valdator.hud.client.cosmetics.runtime.model.BedrockModel
import net.valdator.hud.client.cosmetics.runtime.model.ModelAnimationState
import kotlin.random.Random

/**
 * Starts a model's animations: looping ones that no trigger names run from the start, the others when their
 * trigger's event happens (with the trigger's chance). An emote cosmetic fires [AnimationEventType.EMOTE]
 * when it is put on; what that starts plays as a transient emote.
 */
class EssentialAnimationSystem(
    model: BedrockModel,
    private val state: ModelAnimationState,
    slot: CosmeticSlot,
    private val random: Random,
    private val onAnimation: (String) -> Unit
) {
    private val triggers = model.animations?.triggers.orEmpty()

    init {
        val triggered = triggers.map { it.name }.toSet()
        model.animations?.animations?.forEach { (name, animation) ->
            if (animation.loop && name !in triggered) start(name, transient = false)
        }
        if (slot == CosmeticSlot.EMOTE) processEvent(AnimationEventType.EMOTE)
    }

    fun processEvent(type: AnimationEventType) {
        for (trigger in triggers) {
            if (trigger.type != type) continue
            // A tick only starts what is not running, so a tick trigger does not restart its animation each tick.
            if (type == AnimationEventType.TICK && state.isActive(trigger.name)) continue
            if (trigger.chance < 1f && random.nextFloat() >= trigger.chance) continue
            start(trigger.name, transient = type == AnimationEventType.EMOTE)
        }
    }

    /** Whether an emote started by this system is still playing. */
    fun hasActiveTransientEmote(): Boolean = state.active.any { it.transient }

    private fun start(name: String, transient: Boolean) {
        if (state.start(name, transient)) onAnimation(name)
    }
}
