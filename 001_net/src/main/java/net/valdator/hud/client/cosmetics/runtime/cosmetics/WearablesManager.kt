package net.valdator.hud.client.cosmetics.runtime.cosmetics

import net.valdator.hud.client.cosmetics.runtime.cosmetics.events.AnimationTarget
import net.valdator.hud.client.cosmetics.runtime.model.EnumPart
import net.valdator.hud.client.cosmetics.runtime.model.ModelAnimationState
import net.valdator.hud.client.cosmetics.runtime.model.ModelInstance
import net.valdator.hud.client.cosmetics.runtime.model.backend.PlayerPose
import net.valdator.hud.client.cosmetics.runtime.model.backend.RenderBackend
import net.valdator.hud.client.cosmetics.runtime.model.light.Light
import net.valdator.hud.client.cosmetics.runtime.model.molang.MolangQueryEntity
import net.valdator.hud.client.cosmetics.runtime.model.util.UMatrixStack
import net.valdator.hud.client.cosmetics.runtime.network.cosmetics.Cosmetic
import kotlin.random.Random

/**
 * The cosmetics one wearer has on, as live models: they are rebuilt (animations from the start) whenever the
 * state is replaced, moved on by [update], drawn by [render].
 */
class WearablesManager(
    private val renderBackend: RenderBackend,
    private val entity: MolangQueryEntity,
    private val animationTargets: Set<AnimationTarget>,
    /** Told each time an animation of a cosmetic starts (the cosmetic and the animation's name). */
    private val onAnimation: (Cosmetic, String) -> Unit
) {
    /** The buffer a cosmetic's quads go to. */
    fun interface CommandQueueProvider {
        fun forCosmetic(cosmetic: Cosmetic): RenderBackend.CommandBuffer
    }

    var state: CosmeticsState = CosmeticsState.EMPTY
        private set
    var models: Map<Cosmetic, ModelInstance> = emptyMap()
        private set
    private val random = Random(entity.uuid.hashCode())

    fun updateState(state: CosmeticsState) {
        this.state = state
        models = state.bedrockModels.mapValues { (cosmetic, model) ->
            ModelInstance(model, entity, cosmetic.slot, animationTargets, random) { onAnimation(cosmetic, it) }
        }
    }

    /** Moves every model's animations on to the wearer's current time. */
    fun update() {
        models.values.forEach { it.animationState.update() }
    }

    /**
     * Draws every model for [pose]. The stack's origin is at the wearer's feet in the game's y-down model
     * space; models are in bedrock pixels (y up), so the stack is scaled by 1/16 with y turned over.
     */
    fun render(
        matrixStack: UMatrixStack,
        queues: CommandQueueProvider,
        light: Light,
        pose: PlayerPose,
        skin: RenderBackend.Texture
    ) {
        matrixStack.withPush {
            matrixStack.scale(1 / 16f, -1 / 16f, 1 / 16f)
            models.forEach { (cosmetic, instance) -> instance.render(matrixStack, queues.forCosmetic(cosmetic), pose, light, skin) }
        }
    }

    fun updateLocators(pose: PlayerPose) {
        models.values.forEach { it.updateLocators(pose) }
    }

    /** Hands over the effects the animations reached since the last call. */
    fun collectEvents(consumer: (ModelAnimationState.Event) -> Unit) {
        models.values.forEach { it.animationState.drainEvents(consumer) }
    }

    /** What the animations do to the wearer's body parts (the first model that moves a part wins). */
    fun animatedParts(): Map<EnumPart, ModelAnimationState.BoneOffsets> {
        val result = LinkedHashMap<EnumPart, ModelAnimationState.BoneOffsets>()
        models.values.forEach { model -> model.partOffsets().forEach { (part, offsets) -> result.putIfAbsent(part, offsets) } }
        return result
    }
}
