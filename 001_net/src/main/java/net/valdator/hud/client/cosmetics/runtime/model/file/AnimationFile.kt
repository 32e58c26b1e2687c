package net.valdator.hud.client.cosmetics.runtime.model.file

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import net.valdator.hud.client.cosmetics.runtime.cosmetics.events.AnimationEventType
import net.valdator.hud.client.cosmetics.runtime.model.molang.MolangContext
import net.valdator.hud.client.cosmetics.runtime.model.molang.MolangVec3
import org.joml.Vector3f

/**
 * An animations file in the bedrock layout (`animations` by name, each with bone channels and timed
 * particle and sound effects), plus `triggers`: which animation an event of the wearer starts.
 */
@Serializable
data class AnimationFile(
    val animations: Map<String, Animation> = emptyMap(),
    val triggers: List<Trigger> = emptyList()
) {
    @Serializable
    data class Animation(
        val loop: Boolean = false,
        @SerialName("animation_length") val animationLength: Float? = null,
        val bones: Map<String, BoneAnimation> = emptyMap(),
        @SerialName("particle_effects") val particleEffects: Map<Float, Effect> = emptyMap(),
        @SerialName("sound_effects") val soundEffects: Map<Float, Effect> = emptyMap()
    ) {
        /** The given length, else the last keyframe or effect time. */
        val length: Float by lazy {
            animationLength ?: (bones.values.flatMap { it.channels() }.flatMap { it.times() } +
                particleEffects.keys + soundEffects.keys).maxOrNull() ?: 0f
        }
    }

    @Serializable
    data class BoneAnimation(
        val rotation: Channel? = null,
        val position: Channel? = null,
        val scale: Channel? = null
    ) {
        fun channels(): List<Channel> = listOfNotNull(rotation, position, scale)
    }

    /** A particle effect or sound by name; a particle may start at a locator of the model. */
    @Serializable
    data class Effect(val effect: String, val locator: String? = null)

    /** Starts [name] when [type] happens, with the probability [chance]. */
    @Serializable
    data class Trigger(val type: AnimationEventType, val name: String, val chance: Float = 1f)

    /**
     * One channel: a single molang vector for the whole animation, or keyframes by time (seconds), linearly
     * interpolated and held before the first and after the last.
     */
    @Serializable(with = ChannelSerializer::class)
    data class Channel(val keyframes: List<Pair<Float, MolangVec3>>) {
        fun times(): List<Float> = if (keyframes.size > 1) keyframes.map { it.first } else emptyList()

        fun eval(context: MolangContext, time: Float): Vector3f {
            val after = keyframes.indexOfFirst { it.first > time }
            return when {
                after == 0 -> keyframes.first().second.eval(context)
                after < 0 -> keyframes.last().second.eval(context)
                else -> {
                    val (t0, v0) = keyframes[after - 1]
                    val (t1, v1) = keyframes[after]
                    val f = (time - t0) / (t1 - t0)
                    v0.eval(context).lerp(v1.eval(context), f)
                }
            }
        }
    }

    object ChannelSerializer : KSerializer<Channel> {
        override val descriptor: SerialDescriptor = JsonElement.serializer().descriptor

        override fun deserialize(decoder: Decoder): Channel {
            val json = decoder as JsonDecoder
            val element = json.decodeJsonElement()
            if (element !is JsonObject) {
                return Channel(listOf(0f to json.json.decodeFromJsonElement(MolangVec3.serializer(), element)))
            }
            val keyframes = element.entries.map { (time, value) ->
                val seconds = time.toFloatOrNull() ?: throw SerializationException("Bad keyframe time '$time'")
                seconds to json.json.decodeFromJsonElement(MolangVec3.serializer(), value)
            }.sortedBy { it.first }
            if (keyframes.isEmpty()) throw SerializationException("A channel needs a keyframe")
            return Channel(keyframes)
        }

        override fun serialize(encoder: Encoder, value: Channel) {
            val json = encoder as JsonEncoder
            json.encodeJsonElement(buildJsonObject {
                value.keyframes.forEach { (time, vec) ->
                    put(time.toString(), json.json.encodeToJsonElement(MolangVec3.serializer(), vec))
                }
            })
        }
    }
}
