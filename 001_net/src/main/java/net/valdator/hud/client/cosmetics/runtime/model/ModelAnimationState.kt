package net.valdator.hud.client.cosmetics.runtime.model

import net.valdator.hud.client.cosmetics.runtime.model.file.AnimationFile
import net.valdator.hud.client.cosmetics.runtime.model.file.ParticlesFile
import net.valdator.hud.client.cosmetics.runtime.model.file.SoundDefinitionsFile
import net.valdator.hud.client.cosmetics.runtime.model.molang.MolangContext
import net.valdator.hud.client.cosmetics.runtime.model.molang.MolangQueryAnimation
import net.valdator.hud.client.cosmetics.runtime.model.molang.MolangQueryEntity
import net.valdator.hud.client.cosmetics.runtime.model.molang.MolangQueryRandom
import org.joml.Vector3f
import kotlin.math.floor
import kotlin.random.Random

/**
 * The animations running on one model, timed by the wearer's clock (`query.life_time`): what they do to each
 * bone now, and the particle and sound effects they reach as time passes.
 */
class ModelAnimationState(
    private val model: BedrockModel,
    private val entity: MolangQueryEntity,
    private val random: Random,
    private val locatorFor: (String?) -> ParticleSystem.Locator
) {
    sealed interface Event

    /** A particle effect of [model] to start at [locator]. */
    class ParticleEvent(val model: BedrockModel, val effect: ParticlesFile, val locator: ParticleSystem.Locator) : Event

    class SoundEvent(val model: BedrockModel, val sound: SoundDefinitionsFile.Definition, val name: String) : Event

    /** One running animation; [transient] marks an emote that ends by itself. */
    class Active(val name: String, val animation: AnimationFile.Animation, val startTime: Float, val transient: Boolean) {
        var lastTime = -1f
    }

    /** What the running animations do to one bone: rotation (degrees), offset (model pixels) and scale. */
    data class BoneOffsets(val rotation: Vector3f, val position: Vector3f, val scale: Vector3f)

    private val running = mutableListOf<Active>()
    private val events = mutableListOf<Event>()

    val active: List<Active> get() = running

    fun isActive(name: String) = running.any { it.name == name }

    /** Starts (or restarts) an animation of the model's file; false when the file has none by that name. */
    fun start(name: String, transient: Boolean): Boolean {
        val animation = model.animations?.animations?.get(name) ?: return false
        running.removeAll { it.name == name }
        running += Active(name, animation, entity.lifeTime, transient)
        return true
    }

    /** Moves time on: queues the effects passed since the last update and drops animations that ended. */
    fun update() {
        val now = entity.lifeTime
        val iterator = running.iterator()
        while (iterator.hasNext()) {
            val active = iterator.next()
            val animation = active.animation
            val time = (now - active.startTime).coerceAtLeast(0f)
            val ended = !animation.loop && time >= animation.length
            val until = if (ended) animation.length else time
            queueEffects(active, active.lastTime, until)
            active.lastTime = until
            if (ended) iterator.remove()
        }
    }

    private fun queueEffects(active: Active, from: Float, to: Float) {
        val animation = active.animation
        val length = animation.length
        fun crossed(at: Float): Int {
            if (!animation.loop || length <= 0f) return if (at > from && at <= to) 1 else 0
            // A looping animation reaches an effect once per lap.
            var count = 0
            var lap = floor(maxOf(from, 0f) / length)
            while (lap * length + at <= to) {
                if (lap * length + at > from) count++
                lap++
            }
            return count
        }
        animation.particleEffects.forEach { (at, effect) ->
            val particles = model.particles[effect.effect] ?: return@forEach
            repeat(crossed(at)) { events += ParticleEvent(model, particles, locatorFor(effect.locator)) }
        }
        animation.soundEffects.forEach { (at, effect) ->
            val sound = model.soundDefinitions?.definitions?.get(effect.effect) ?: return@forEach
            repeat(crossed(at)) { events += SoundEvent(model, sound, effect.effect) }
        }
    }

    /** Hands over the queued effects, oldest first. */
    fun drainEvents(consumer: (Event) -> Unit) {
        val drained = events.toList()
        events.clear()
        drained.forEach(consumer)
    }

    /** The running animations' channels for [bone] summed (scales multiplied), or null when none moves it. */
    fun boneOffsets(bone: Bone): BoneOffsets? {
        var result: BoneOffsets? = null
        val now = entity.lifeTime
        for (active in running) {
            val channels = active.animation.bones[bone.boxName] ?: continue
            val time = animationTime(active, now)
            val context = MolangContext(Query(entity, time, random))
            val offsets = result ?: BoneOffsets(Vector3f(), Vector3f(), Vector3f(1f, 1f, 1f))
            channels.rotation?.let { offsets.rotation.add(it.eval(context, time)) }
            channels.position?.let { offsets.position.add(it.eval(context, time)) }
            channels.scale?.let { offsets.scale.mul(it.eval(context, time)) }
            result = offsets
        }
        return result
    }

    private fun animationTime(active: Active, now: Float): Float {
        val time = (now - active.startTime).coerceAtLeast(0f)
        val length = active.animation.length
        return when {
            active.animation.loop && length > 0f -> time % length
            else -> minOf(time, length)
        }
    }

    /** The wearer's queries with this animation's time and the model's random source. */
    private class Query(entity: MolangQueryEntity, override val animTime: Float, override val random: Random) :
        MolangQueryEntity by entity, MolangQueryAnimation, MolangQueryRandom
}
