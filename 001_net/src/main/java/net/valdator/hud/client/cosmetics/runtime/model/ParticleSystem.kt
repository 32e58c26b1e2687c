package net.valdator.hud.client.cosmetics.runtime.model

import dev.folomeev.kotgl.matrix.vectors.Vec3
import net.valdator.hud.client.cosmetics.runtime.model.backend.RenderBackend
import net.valdator.hud.client.cosmetics.runtime.model.collision.CollisionProvider
import net.valdator.hud.client.cosmetics.runtime.model.light.Light
import net.valdator.hud.client.cosmetics.runtime.model.light.LightProvider
import net.valdator.hud.client.cosmetics.runtime.model.molang.MolangContext
import net.valdator.hud.client.cosmetics.runtime.model.molang.MolangQueryRandom
import net.valdator.hud.client.cosmetics.runtime.model.util.Quaternion
import net.valdator.hud.client.cosmetics.runtime.model.util.UMatrixStack
import org.joml.Vector3f
import java.util.UUID
import kotlin.math.PI
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/**
 * The particles of one wearer in world coordinates: bursts started by animation effects, moved each update
 * (speed, acceleration, stopping on solid ground), dropped when their lifetime ends, drawn as camera-facing
 * quads cut from the cosmetic's texture.
 */
class ParticleSystem(
    private val random: Random,
    private val collision: CollisionProvider,
    private val lightProvider: LightProvider,
    /** Told when an effect cannot be started (a molang value fails), so the effect is skipped. */
    private val onError: (Throwable) -> Unit
) {
    /** Where particles start and whose visibility they share. */
    interface Locator {
        fun getParent(): Locator?
        fun isValid(): Boolean
        fun getPosition(): Vec3
        fun getRotation(): Quaternion
        fun getVelocity(): Vec3
        fun isVisible(): Boolean
    }

    private class Particle(
        val texture: RenderBackend.Texture,
        val locator: Locator,
        val position: Vector3f,
        val velocity: Vector3f,
        val acceleration: Vector3f,
        val lifetime: Float,
        val width: Float,
        val height: Float,
        val uvs: FloatArray,
        val color: Int
    ) {
        var age = 0f
    }

    private val particles = mutableListOf<Particle>()
    private var lastUpdate = System.nanoTime()

    fun hasAnythingToRender(): Boolean = particles.isNotEmpty()

    /** Starts the effect's burst at its locator; an effect of a model without a texture has nothing to draw. */
    fun spawn(event: ModelAnimationState.ParticleEvent) {
        val texture = event.model.texture ?: return
        try {
            val components = event.effect.particleEffect.components
            val context = MolangContext(object : MolangQueryRandom {
                override val random: Random = this@ParticleSystem.random
            })
            val count = components.rateInstant?.numParticles?.eval(context)?.toInt() ?: 1
            val origin = event.locator.getPosition()
            val base = event.locator.getVelocity()
            val uv = components.billboard.uv
            val u0 = uv.uv[0] / uv.textureWidth
            val v0 = uv.uv[1] / uv.textureHeight
            val u1 = u0 + uv.uvSize[0] / uv.textureWidth
            val v1 = v0 + uv.uvSize[1] / uv.textureHeight
            val tint = components.tinting.color.map { (it.coerceIn(0f, 1f) * 255).toInt() }
            val color = (tint.getOrElse(3) { 255 } shl 24) or (tint[0] shl 16) or (tint[1] shl 8) or tint[2]
            repeat(count) {
                val speed = components.initialSpeed.eval(context)
                particles += Particle(
                    texture = texture,
                    locator = event.locator,
                    position = Vector3f(origin.x, origin.y, origin.z),
                    velocity = randomDirection().mul(speed).add(base.x, base.y, base.z),
                    acceleration = components.motion.linearAcceleration.eval(context),
                    lifetime = components.lifetime.maxLifetime.eval(context),
                    width = components.billboard.size[0].eval(context),
                    height = components.billboard.size.getOrElse(1) { components.billboard.size[0] }.eval(context),
                    uvs = floatArrayOf(u0, v0, u0, v1, u1, v1, u1, v0),
                    color = color,
                )
            }
        } catch (e: RuntimeException) {
            onError(e)
        }
    }

    /** Moves every particle by the time since the last update (at most 0.1 s) and drops the expired ones. */
    fun update() {
        val now = System.nanoTime()
        val dt = ((now - lastUpdate).coerceAtLeast(0L) / 1_000_000_000f).coerceAtMost(0.1f)
        lastUpdate = now
        step(dt)
    }

    /** One step of [dt] seconds. */
    fun step(dt: Float) {
        val iterator = particles.iterator()
        while (iterator.hasNext()) {
            val particle = iterator.next()
            particle.age += dt
            if (particle.age >= particle.lifetime || !particle.locator.isValid()) {
                iterator.remove()
                continue
            }
            particle.velocity.fma(dt, particle.acceleration)
            val next = Vector3f(particle.velocity).mul(dt).add(particle.position)
            if (collision.isSolid(next.x, next.y, next.z)) {
                particle.velocity.zero()
            } else {
                particle.position.set(next)
            }
        }
    }

    /**
     * Draws the particles facing the camera. With [hideHidden], particles of a wearer that cannot be seen,
     * and the viewer's own particles in first person, are left out. [light] null takes the light at each
     * particle from the light provider.
     */
    fun render(
        matrixStack: UMatrixStack,
        cameraPos: Vec3,
        cameraRotation: Quaternion,
        buffer: RenderBackend.CommandBuffer,
        viewer: UUID,
        firstPerson: Boolean,
        hideHidden: Boolean,
        owner: UUID,
        light: Light?
    ) {
        if (hideHidden && firstPerson && viewer == owner) return
        val rotation = cameraRotation.toJoml()
        val right = rotation.transform(Vector3f(1f, 0f, 0f))
        val up = rotation.transform(Vector3f(0f, 1f, 0f))
        val facing = rotation.transform(Vector3f(0f, 0f, 1f))
        val normal = matrixStack.transformNormal(facing.x, facing.y, facing.z)
        for (particle in particles) {
            if (hideHidden && !particle.locator.isVisible()) continue
            val p = particle.position
            val r = Vector3f(right).mul(particle.width / 2)
            val u = Vector3f(up).mul(particle.height / 2)
            val corners = listOf(
                Vector3f(p).sub(r).add(u), Vector3f(p).sub(r).sub(u), Vector3f(p).add(r).sub(u), Vector3f(p).add(r).add(u)
            ).map { matrixStack.transformPosition(it.x, it.y, it.z) }
            buffer.add(
                RenderBackend.Quad(
                    particle.texture, corners, particle.uvs, normal, particle.color,
                    light ?: lightProvider.getLight(p.x, p.y, p.z)
                )
            )
        }
    }

    private fun randomDirection(): Vector3f {
        val theta = random.nextFloat() * 2 * PI.toFloat()
        val phi = acos(2 * random.nextFloat() - 1)
        return Vector3f(sin(phi) * cos(theta), cos(phi), sin(phi) * sin(theta))
    }
}
