/*
 * Describes one particle effect as decoded from JSON. Only particle_effect is required; every
 * component is optional and falls back to a default, so a file that names only a burst still
 * decodes. Counts, speeds, lifetimes, sizes and accelerations are Molang values, evaluated later
 * against a context, while the billboard's texture rectangle and the tint are plain numbers.
 */
package net.valdator.hud.client.cosmetics.runtime.model.file

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.valdator.hud.client.cosmetics.runtime.model.molang.Molang
import net.valdator.hud.client.cosmetics.runtime.model.molang.MolangVec3

/**
 * A particle effect in the bedrock layout; the components this runtime runs are a burst of particles, their
 * speed, lifetime and acceleration, and a tinted billboard cut from the cosmetic's texture.
 */
@Serializable
data class ParticlesFile(
    @SerialName("format_version") val formatVersion: String = "1.10.0",
    @SerialName("particle_effect") val particleEffect: ParticleEffect
) {
    /**
     * Both fields default, so an empty JSON object decodes to an effect with default components.
     */
    @Serializable
    data class ParticleEffect(
        val description: Description = Description(),
        val components: Components = Components()
    )

    @Serializable
    data class Description(val identifier: String = "")

    /**
     * rateInstant is the only component that defaults to null, so an effect with no burst can be
     * told apart from one asking for the default burst. The others default to zero initial speed,
     * a max lifetime of 1, no acceleration, a 0.1 by 0.1 billboard and an untinted white.
     */
    @Serializable
    data class Components(
        @SerialName("minecraft:emitter_rate_instant") val rateInstant: RateInstant? = null,
        @SerialName("minecraft:particle_initial_speed") val initialSpeed: Molang = Molang.ZERO,
        @SerialName("minecraft:particle_lifetime_expression") val lifetime: Lifetime = Lifetime(),
        @SerialName("minecraft:particle_motion_dynamic") val motion: Motion = Motion(),
        @SerialName("minecraft:particle_appearance_billboard") val billboard: Billboard = Billboard(),
        @SerialName("minecraft:particle_appearance_tinting") val tinting: Tinting = Tinting()
    )

    /**
     * Without num_particles a burst asks for 10. The count is a Molang value, so it is evaluated
     * rather than fixed.
     */
    @Serializable
    data class RateInstant(@SerialName("num_particles") val numParticles: Molang = Molang.constant(10f))

    @Serializable
    data class Lifetime(@SerialName("max_lifetime") val maxLifetime: Molang = Molang.ONE)

    /**
     * The three parts of the acceleration are each Molang values, all zero unless given.
     */
    @Serializable
    data class Motion(@SerialName("linear_acceleration") val linearAcceleration: MolangVec3 = MolangVec3.ZERO)

    /**
     * size holds two Molang values, each 0.1 unless given.
     */
    @Serializable
    data class Billboard(
        val size: List<Molang> = listOf(Molang.constant(0.1f), Molang.constant(0.1f)),
        val uv: Uv = Uv()
    )

    /** A rectangle of the texture in pixels of a texture_width x texture_height image. */
    @Serializable
    data class Uv(
        @SerialName("texture_width") val textureWidth: Int = 1,
        @SerialName("texture_height") val textureHeight: Int = 1,
        val uv: List<Float> = listOf(0f, 0f),
        @SerialName("uv_size") val uvSize: List<Float> = listOf(1f, 1f)
    )

    /** RGBA, each 0..1. */
    @Serializable
    data class Tinting(val color: List<Float> = listOf(1f, 1f, 1f, 1f))
}
