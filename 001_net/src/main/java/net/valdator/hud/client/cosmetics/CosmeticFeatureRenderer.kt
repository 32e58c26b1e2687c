/*
 * Renders equipped cosmetics on a player model and drives their animations, particles and the
 * hiding of vanilla model parts. Each player gets a PlayerRuntime, cached in a shared concurrent
 * map, that holds a WearablesManager, a pose manager and a ParticleSystem. prepareRuntime builds
 * or reuses that runtime and turns the loadout into loaded models. It rebuilds the cosmetic state
 * only when a fingerprint string changes, then advances animation events. The static hooks
 * (applyPlayerAnimations, applyVanillaPartVisibility, currentSkinMask) and method_4199 all call
 * prepareRuntime, and renderParticles draws world particles for every cached runtime. Wardrobe
 * card previews set a one-entry override loadout between beginWardrobeCardPreview and
 * endWardrobeCardPreview, and they run in their own runtime.
 */
package net.valdator.hud.client.cosmetics

import dev.folomeev.kotgl.matrix.vectors.Vec3
import dev.folomeev.kotgl.matrix.vectors.Vectors
import net.valdator.hud.client.cosmetics.runtime.cosmetics.ArmorSlots
import net.valdator.hud.client.cosmetics.runtime.cosmetics.CosmeticsState
import net.valdator.hud.client.cosmetics.runtime.cosmetics.EquippedCosmetic
import net.valdator.hud.client.cosmetics.runtime.cosmetics.WearablesManager
import net.valdator.hud.client.cosmetics.runtime.cosmetics.events.AnimationEventType
import net.valdator.hud.client.cosmetics.runtime.cosmetics.events.AnimationTarget
import net.valdator.hud.client.cosmetics.runtime.cosmetics.skinmask.SkinMask
import net.valdator.hud.client.cosmetics.runtime.cosmetics.state.EssentialAnimationSystem
import net.valdator.hud.client.cosmetics.runtime.minecraft.CubeMinecraftRenderBackend
import net.valdator.hud.client.cosmetics.runtime.mod.Model
import net.valdator.hud.client.cosmetics.runtime.model.EnumPart
import net.valdator.hud.client.cosmetics.runtime.model.ModelAnimationState
import net.valdator.hud.client.cosmetics.runtime.model.ParticleSystem
import net.valdator.hud.client.cosmetics.runtime.model.backend.PlayerPose
import net.valdator.hud.client.cosmetics.runtime.model.collision.CollisionProvider
import net.valdator.hud.client.cosmetics.runtime.model.light.Light
import net.valdator.hud.client.cosmetics.runtime.model.light.LightProvider
import net.valdator.hud.client.cosmetics.runtime.model.molang.MolangQueryEntity
import net.valdator.hud.client.cosmetics.runtime.model.util.PlayerPoseManager
import net.valdator.hud.client.cosmetics.runtime.model.util.Quaternion
import net.valdator.hud.client.cosmetics.runtime.model.util.UMatrixStack
import net.valdator.hud.client.ui.CubeSettings
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext
import net.minecraft.class_310
import net.minecraft.class_3532
import net.minecraft.class_3883
import net.minecraft.class_3887
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_591
import net.minecraft.class_630
import net.minecraft.class_742
import net.minecraft.class_8685
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.PI
import kotlin.random.Random

/**
 * A feature layer on the player model; instances keep no state of their own, and all per-player
 * state lives in the companion's runtimes map.
 */
class CosmeticFeatureRenderer(context: class_3883<class_742, class_591<class_742>>) :
    class_3887<class_742, class_591<class_742>>(context) {
    /**
     * prepareRuntime returns null when cosmetics are off outside the wardrobe preview, when the
     * loadout is empty or when no cosmetic loads; in those cases nothing runs, not even event
     * collection or particle updates.
     */
    override fun method_4199(
        matrices: class_4587,
        vertices: class_4597,
        light: Int,
        player: class_742,
        limbAngle: Float,
        limbDistance: Float,
        tickDelta: Float,
        animationProgress: Float,
        headYaw: Float,
        headPitch: Float
    ) {
        val runtime = prepareRuntime(player, tickDelta, limbDistance) ?: return
        val model = method_17165() as class_591<class_742>
        // The pose is read from the model's current part transforms, so cosmetics follow whatever
        // was written into those parts before this call.
        val pose = currentPose(model)
        val queue = CubeMinecraftRenderBackend.CommandQueue()
        val matrixStack = UMatrixStack()
        // All cosmetic geometry is drawn on a stack raised by 1.5 on Y; changing this shifts every
        // cosmetic against the body.
        matrixStack.translate(0f, 1.5f, 0f)
        // In the wardrobe preview, a loadout with an EMOTE slot (any case) skips drawing the
        // geometry, but locators, events and particles below still update.
        val hideWardrobeEmotePreview = WardrobePreviewScreens.isActive() &&
            loadout(player).keys.any { it.equals("EMOTE", ignoreCase = true) }
        if (!hideWardrobeEmotePreview) {
            runtime.manager.render(
                matrixStack,
                WearablesManager.CommandQueueProvider { queue },
                Light(light.toUInt()),
                pose,
                CubeMinecraftRenderBackend.MinecraftTexture.skin(player.method_52814().comp_1626())
            )
            // The provider lambda always hands out this same queue, so every command the manager
            // emits is flushed here in one pass to the vanilla consumers.
            queue.render(matrices, vertices)
        }

        // Locators are refreshed from the same pose before events are drained; particle events
        // spawn particles and sound events are dropped.
        runtime.manager.updateLocators(pose)
        runtime.manager.collectEvents { event ->
            when (event) {
                is ModelAnimationState.ParticleEvent -> runtime.particles.spawn(event)
                is ModelAnimationState.SoundEvent -> Unit
            }
        }
        // Particles advance on every frame that a runtime exists, even when the geometry was
        // hidden above.
        runtime.particles.update()
        // World particles are rendered from the full-world render context.
        if (WardrobePreviewScreens.isActive() && runtime.particles.hasAnythingToRender()) {
            // This wardrobe-only path translates by the negated
            // method_23317/method_23318/method_23321 values and places the view 1 above and 4
            // ahead on the last axis, with identity rotation; the player's UUID is passed both as
            // viewer and as owner.
            val particleQueue = CubeMinecraftRenderBackend.CommandQueue()
            val particleMatrices = UMatrixStack().apply {
                translate(
                    -player.method_23317().toFloat(),
                    -player.method_23318().toFloat(),
                    -player.method_23321().toFloat()
                )
            }
            runtime.particles.render(
                particleMatrices,
                Vectors.vec3(
                    player.method_23317().toFloat(),
                    player.method_23318().toFloat() + 1.0f,
                    player.method_23321().toFloat() + 4.0f
                ),
                Quaternion.identity,
                particleQueue,
                player.method_5667(),
                false,
                false,
                player.method_5667(),
                Light(light.toUInt())
            )
            particleQueue.render(matrices, vertices)
        }
    }

    /**
     * Copies the three pivot and three rotation fields of the six base parts over a neutral pose,
     * so any other PlayerPose fields keep their neutral values.
     */
    private fun currentPose(model: class_591<class_742>): PlayerPose {
        fun class_630.pose() = PlayerPose.Part(
            field_3657,
            field_3656,
            field_3655,
            field_3654,
            field_3675,
            field_3674
        )

        return PlayerPose.neutral().copy(
            head = model.field_3398.pose(),
            body = model.field_3391.pose(),
            rightArm = model.field_3401.pose(),
            leftArm = model.field_27433.pose(),
            rightLeg = model.field_3392.pose(),
            leftLeg = model.field_3397.pose()
        )
    }

    /**
     * Answers Molang queries for one player; prepareRuntime sets tickDelta and limbDistance before
     * each update, and lifetime runs on its own clock, not on game ticks.
     */
    private class PlayerMolangEntity(private val player: class_742) : MolangQueryEntity {
        var tickDelta: Float = 0.0f
        var limbDistance: Float = 0.0f
        /**
         * The clock starts at field_6012 divided by 20, so a value of 200 starts it at 10.0.
         */
        private var animationTime: Float = player.field_6012 / 20.0f
        private var lastAnimationFrame = System.nanoTime()
        override fun getLifeTime(): Float = animationTime
        override fun getModifiedDistanceMoved(): Float = limbDistance
        override fun getModifiedMoveSpeed(): Float = player.method_18798().method_37267().toFloat()
        /**
         * The locator is built once per entity, so getLocator always returns the same object.
         */
        override fun getLocator() = locator
        override fun getUuid(): UUID = player.method_5667()

        /**
         * The locator has no parent and stays valid while method_31481 is false; renderParticles
         * drops runtimes whose locator turns invalid.
         */
        private val locator = object : ParticleSystem.Locator {
            override fun getParent() = null
            override fun isValid() = !player.method_31481()
            // The position is taken from method_30950 at the current tickDelta, so it follows the
            // value prepareRuntime last stored.
            override fun getPosition(): Vec3 = with(player.method_30950(tickDelta)) {
                Vectors.vec3(field_1352.toFloat(), field_1351.toFloat(), field_1350.toFloat())
            }

            // Yaw is PI minus the radians of method_17821 between field_6220 and field_6283 at
            // tickDelta; an interpolated 90 degrees gives PI - PI/2 = PI/2 about unit Y.
            override fun getRotation(): Quaternion = Quaternion.fromAxisAngle(
                Vectors.vecUnitY(),
                (PI - Math.toRadians(
                    class_3532.method_17821(tickDelta, player.field_6220, player.field_6283).toDouble()
                )).toFloat()
            )

            override fun getVelocity(): Vec3 = Vectors.vec3(
                player.method_18798().field_1352.toFloat(),
                player.method_18798().field_1351.toFloat(),
                player.method_18798().field_1350.toFloat()
            )

            override fun isVisible(): Boolean = !player.method_5767()
        }

        /**
         * Measures wall time since the previous call, clamps negative gaps to 0, caps the step at
         * 0.1 s and scales it by playbackSpeed. For example, a 250 ms gap at emote speed 0.78 adds
         * min(0.25, 0.1) * 0.78 = 0.078 s. Each call measures from the last one, so several calls
         * in one frame do not add the same time twice.
         */
        fun advanceAnimationClock(playbackSpeed: Float) {
            val now = System.nanoTime()
            val deltaSeconds = (maxOf(now - lastAnimationFrame, 0L) / 1_000_000_000.0).toFloat()
            lastAnimationFrame = now
            val vanillaDeltaSeconds = minOf(deltaSeconds, MAX_ANIMATION_FRAME_STEP) * playbackSpeed
            animationTime += vanillaDeltaSeconds
        }

        companion object {
            private const val MAX_ANIMATION_FRAME_STEP = 0.1f
        }
    }

    /**
     * One runtime per runtime id; prepareRuntime compares player by identity. wardrobeCardPreview
     * runtimes skip the teleport check and the world particle pass.
     */
    private class PlayerRuntime(val player: class_742, val wardrobeCardPreview: Boolean = false) {
        val entity = PlayerMolangEntity(player)
        /**
         * The manager targets AnimationTarget.ALL and is given a callback that does nothing.
         */
        val manager = WearablesManager(
            CubeMinecraftRenderBackend,
            entity,
            setOf(AnimationTarget.ALL),
            { _, _ -> }
        )
        val poseManager = PlayerPoseManager(entity)
        /**
         * The particle random source is seeded from the player's UUID hash, so a rebuilt runtime
         * for the same player starts from the same seed; there is no collision, and lighting is
         * full bright.
         */
        val particles = ParticleSystem(Random(player.method_5667().hashCode()), CollisionProvider.None, LightProvider.FullBright) { }
        /**
         * An empty fingerprint never matches a built one, because built ones always contain
         * "|preview:", so the first prepareRuntime always calls updateState.
         */
        var fingerprint = ""
        /**
         * Int.MIN_VALUE makes the first updateAnimations fire TICK.
         */
        var lastTickEvent = Int.MIN_VALUE
        var walking = false
        var jumping = false
        var sneaking = false
        var flying = false
        var flyMoving = false
        var swinging = false
        var damaged = false
        var observedEmoteToken = ""
        /**
         * The position is captured at construction, so the first movedDiscontinuously compares
         * against where the runtime was created.
         */
        private var lastX = player.method_23317()
        private var lastY = player.method_23318()
        private var lastZ = player.method_23321()

        /**
         * Stores the new position on every call and reports a jump when the squared distance
         * exceeds 64 (more than 8 units). For example, dx = 6 and dy = 6 give 72, which returns
         * true and makes prepareRuntime replace the runtime.
         */
        fun movedDiscontinuously(): Boolean {
            val dx = player.method_23317() - lastX
            val dy = player.method_23318() - lastY
            val dz = player.method_23321() - lastZ
            lastX = player.method_23317()
            lastY = player.method_23318()
            lastZ = player.method_23321()
            val distanceSquared = dx * dx + dy * dy + dz * dz
            return distanceSquared > TELEPORT_RESET_DISTANCE_SQUARED
        }

        /**
         * Fires start/end events only when a flag changes from its last value. TICK fires at most
         * once for each distinct field_6012 value, and the events go out before manager.update and
         * poseManager.update.
         */
        fun updateAnimations(player: class_742, emoteToken: String) {
            val systems = manager.models.values.map { it.essentialAnimationSystem }
            if (lastTickEvent != player.field_6012) {
                lastTickEvent = player.field_6012
                systems.fire(AnimationEventType.TICK)
            }
            // Walking needs method_24828 to be true and a velocity method_37268 above 4e-4;
            // flyMoving below uses method_1027 with the same threshold.
            val walking = player.method_24828() && player.method_18798().method_37268() > 4.0e-4
            if (walking != this.walking) systems.fire(if (walking) AnimationEventType.WALK_START else AnimationEventType.WALK_END)
            this.walking = walking
            val jumping = !player.method_24828() && player.method_18798().field_1351 > 0.04
            if (jumping != this.jumping) systems.fire(if (jumping) AnimationEventType.JUMP_START else AnimationEventType.JUMP_END)
            this.jumping = jumping
            val sneaking = player.method_5715()
            if (sneaking != this.sneaking) systems.fire(if (sneaking) AnimationEventType.SNEAK_START else AnimationEventType.SNEAK_END)
            this.sneaking = sneaking
            val flying = player.method_31549().field_7479
            if (flying != this.flying) systems.fire(if (flying) AnimationEventType.FLY_ON else AnimationEventType.FLY_OFF)
            this.flying = flying
            val flyMoving = flying && player.method_18798().method_1027() > 4.0e-4
            if (flyMoving != this.flyMoving) systems.fire(if (flyMoving) AnimationEventType.FLY_MOVE_START else AnimationEventType.FLY_MOVE_END)
            this.flyMoving = flyMoving
            // Swing and damage fire only on the rising edge and have no end event.
            val swinging = player.field_6252
            if (swinging && !this.swinging) systems.fire(AnimationEventType.SWING)
            this.swinging = swinging
            val damaged = player.field_6235 > 0
            if (damaged && !this.damaged) systems.fire(AnimationEventType.ON_DAMAGE)
            this.damaged = damaged
            manager.update()
            poseManager.update(manager)
            // observedEmoteToken keeps the token while a transient emote plays. It is cleared when
            // the token is empty, or when nothing plays and EmoteWheelState reports that same
            // token finished.
            if (emoteToken.isNotEmpty()) {
                val playing = manager.models.values.any { it.essentialAnimationSystem.hasActiveTransientEmote() }
                if (playing) {
                    observedEmoteToken = emoteToken
                } else if (observedEmoteToken == emoteToken && EmoteWheelState.finished(player.method_5667(), emoteToken)) {
                    observedEmoteToken = ""
                }
            } else {
                observedEmoteToken = ""
            }
        }

        /**
         * Sends one event to the animation system of every loaded model.
         */
        private fun List<EssentialAnimationSystem>.fire(type: AnimationEventType) {
            forEach { it.processEvent(type) }
        }
    }

    companion object {
        /**
         * Keyed by the player's UUID, or by a UUID derived from the card preview. Entries leave
         * this map only in renderParticles (invalid locator or perspective switch) or in
         * clearRuntimes.
         */
        private val runtimes = ConcurrentHashMap<UUID, PlayerRuntime>()
        /**
         * While set, only the local player's loadout is replaced, but every prepareRuntime call
         * uses the card-preview runtime id.
         */
        private var wardrobeRenderOverride: Map<String, String>? = null
        /**
         * Null before the first renderParticles and after clearRuntimes, so no perspective switch
         * is detected on that frame.
         */
        private var lastFirstPerson: Boolean? = null
        /**
         * Playback speed used when the loadout has an EMOTE slot.
         */
        private const val EMOTE_PLAYBACK_SPEED = 0.78f
        /**
         * 8 units squared.
         */
        private const val TELEPORT_RESET_DISTANCE_SQUARED = 64.0

        /**
         * Replaces any earlier override with a single slot-to-id entry.
         */
        @JvmStatic
        fun beginWardrobeCardPreview(slot: String, cosmeticId: String) {
            wardrobeRenderOverride = mapOf(slot to cosmeticId)
        }

        @JvmStatic
        fun endWardrobeCardPreview() {
            wardrobeRenderOverride = null
        }

        /**
         * Null when there is no runtime or the mask has no parts; prepareRuntime still advances
         * the clock and animations as a side effect.
         */
        @JvmStatic
        fun currentSkinMask(player: class_742): SkinMask? =
            prepareRuntime(player)?.manager?.state?.skinMask?.takeIf { it.parts.isNotEmpty() }

        /**
         * Hides the vanilla cuboids (and their outer layers) whose skin mask marks them as replaced.
         */
        @JvmStatic
        fun applyVanillaPartVisibility(player: class_742, model: class_591<class_742>) {
            // A null mask makes every check false, so nothing is hidden. This only ever clears
            // field_3665 and never sets it back to true.
            val mask = prepareRuntime(player)?.manager?.state?.skinMask
            // A replaced head also hides field_3394; otherwise only the right half of the head
            // mask is checked.
            if (mask.replaced(EnumPart.HEAD)) {
                model.field_3398.field_3665 = false
                model.field_3394.field_3665 = false
            } else if (mask.outerHeadLayerReplaced()) {
                model.field_3394.field_3665 = false
            }
            if (mask.replaced(EnumPart.BODY)) {
                model.field_3391.field_3665 = false
                model.field_3483.field_3665 = false
            }
            if (mask.replaced(EnumPart.RIGHT_ARM)) {
                model.field_3401.field_3665 = false
                model.field_3486.field_3665 = false
            }
            if (mask.replaced(EnumPart.LEFT_ARM)) {
                model.field_27433.field_3665 = false
                model.field_3484.field_3665 = false
            }
            if (mask.replaced(EnumPart.RIGHT_LEG)) {
                model.field_3392.field_3665 = false
                model.field_3479.field_3665 = false
            }
            if (mask.replaced(EnumPart.LEFT_LEG)) {
                model.field_3397.field_3665 = false
                model.field_3482.field_3665 = false
            }
        }

        /**
         * For a 64x16 mask (1024 pixels), 256 set pixels count as replaced (1024 <= 1024), but 257
         * do not.
         */
        private fun SkinMask?.replaced(part: EnumPart): Boolean {
            val mask = this?.parts?.get(part) ?: return false
            // A part counts as replaced when at most a quarter of its mask pixels are set.
            return mask.count() * 4 <= mask.width * mask.height
        }

        /**
         * Applies the same quarter threshold to the right half of the head mask only.
         */
        private fun SkinMask?.outerHeadLayerReplaced(): Boolean {
            // Masks narrower than 64 or shorter than 16 never count. A 64x16 mask samples 32
            // columns times 16 rows = 512 pixels, and counts as replaced with at most 128 painted.
            val mask = this?.parts?.get(EnumPart.HEAD) ?: return false
            if (mask.width < 64 || mask.height < 16) return false
            var painted = 0
            var sampled = 0
            for (y in 0 until mask.height) {
                for (x in mask.width / 2 until mask.width) {
                    if (mask[x, y]) painted++
                    sampled++
                }
            }
            return painted * 4 <= sampled
        }

        /**
         * Precedence: the card override for the local player first, then the local player's
         * non-empty preview during the wardrobe, then the equipped set. An EMOTE entry from the
         * emote wheel is added only outside both preview modes. It is added to a LinkedHashMap
         * copy, so the base map is left unchanged and any existing EMOTE value is overwritten.
         */
        private fun loadout(player: class_742): Map<String, String> {
            val client = class_310.method_1551()
            val localPlayer = client.field_1724?.method_5667() == player.method_5667()
            val base = if (localPlayer && wardrobeRenderOverride != null) {
                wardrobeRenderOverride!!
            } else if (localPlayer && WardrobePreviewScreens.isActive()) {
                CosmeticsClientState.preview()
                    .takeIf(Map<String, String>::isNotEmpty)
                    ?: if (localPlayer) CosmeticsClientState.equipped() else CosmeticsClientState.equipped(player.method_5667())
            } else {
                if (localPlayer) CosmeticsClientState.equipped()
                else CosmeticsClientState.equipped(player.method_5667())
            }
            if (wardrobeRenderOverride != null || WardrobePreviewScreens.isActive()) return base
            val active = EmoteWheelState.active(player.method_5667()) ?: return base
            return LinkedHashMap(base).also { it["EMOTE"] = active.cosmeticId }
        }

        private fun prepareRuntime(
            player: class_742,
            tickDelta: Float? = null,
            limbDistance: Float? = null
        ): PlayerRuntime? {
            // The wardrobe preview keeps cosmetics working even when the setting is off.
            if (!CubeSettings.areCosmeticsEnabled() && !WardrobePreviewScreens.isActive()) return null
            val loadout = loadout(player)
            if (loadout.isEmpty()) return null

            val cardPreview = wardrobeRenderOverride
            // Without a card preview, every player uses their own UUID.
            val runtimeId = if (cardPreview == null) {
                player.method_5667()
            } else {
                // Card previews get a separate runtime keyed by their loadout.
                val fingerprint = cardPreview
                    .entries
                    .sortedBy { it.key }
                    .joinToString("|") { (slot, id) -> "$slot:$id" }
                // A name-based UUID of a fixed prefix plus the sorted "slot:id" string, so the
                // same card always maps to the same runtime; for example {HAT to a} gives "HAT:a".
                UUID.nameUUIDFromBytes("valdator-wardrobe:$fingerprint".toByteArray(Charsets.UTF_8))
            }
            val previous = runtimes[runtimeId]
            // Reuse needs the same player object. Because of short-circuiting,
            // movedDiscontinuously runs only for non-preview runtimes, so card-preview runtimes
            // never update their stored position.
            val runtime = if (previous != null && previous.player === player &&
                (previous.wardrobeCardPreview || !previous.movedDiscontinuously())
            ) {
                previous
            } else {
                PlayerRuntime(player, cardPreview != null).also { runtimes[runtimeId] = it }
            }
            // ALEX when comp_1629 equals field_41122, otherwise STEVE; the choice feeds both
            // loading and the state below.
            val skinModel = if (player.method_52814().comp_1629() == class_8685.class_7920.field_41122) Model.ALEX else Model.STEVE
            // Duplicate ids load once, and ids missing from the catalog or failing to load are
            // dropped.
            val loaded = loadout.values.distinct().mapNotNull { id ->
                CosmeticCatalog.items.firstOrNull { it.id == id }?.let { OriginalCosmeticLoader.get(it, skinModel) }
            }
            // A runtime created above stays cached even when this returns null.
            if (loaded.isEmpty()) return null
            // Calls without tickDelta or limbDistance keep the values from the last call that had
            // them.
            if (tickDelta != null) runtime.entity.tickDelta = tickDelta.coerceIn(0f, 1f)
            if (limbDistance != null) runtime.entity.limbDistance = limbDistance
            val playbackSpeed = if (loadout.keys.any { it.equals("EMOTE", ignoreCase = true) }) {
                EMOTE_PLAYBACK_SPEED
            } else {
                1f
            }
            // The clock advances on every prepareRuntime call, from each hook, measured from the
            // previous call.
            runtime.entity.advanceAnimationClock(playbackSpeed)
            // A card preview hashes "slot:id" of its first entry; the local player in the wardrobe
            // with a non-empty preview uses previewRevision(); everything else uses 0.
            val previewRevision = when {
                cardPreview != null -> cardPreview.entries.first().let { (slot, id) -> "$slot:$id".hashCode().toLong() }
                class_310.method_1551().field_1724?.method_5667() == player.method_5667() &&
                    WardrobePreviewScreens.isActive() -> if (CosmeticsClientState.preview().isNotEmpty()) CosmeticsClientState.previewRevision() else 0L
                else -> 0L
            }
            // Emote tokens are ignored in both preview modes, which also clears observedEmoteToken
            // there.
            val emoteToken = if (cardPreview == null && !WardrobePreviewScreens.isActive()) {
                EmoteWheelState.activeToken(player.method_5667())
            } else {
                ""
            }
            // For cosmetics a and b with default variants x and y, no preview and no emote, this
            // is "a:x|b:y|preview:0|emote:"; any change triggers a rebuild.
            val fingerprint = loaded.joinToString("|") {
                "${it.cosmetic.id}:${it.cosmetic.defaultVariantName}"
            } + "|preview:$previewRevision|emote:$emoteToken"
            // Slots are associated by cosmetic slot, so when two loaded cosmetics share a slot the
            // later one wins; armor slots are always 0.
            if (runtime.fingerprint != fingerprint) {
                // Each cosmetic is equipped with only its default variant setting.
                runtime.manager.updateState(
                    CosmeticsState(
                        skinModel,
                        loaded.associate { it.cosmetic.slot to EquippedCosmetic(it.cosmetic, listOfNotNull(it.cosmetic.defaultVariantSetting)) },
                        loaded.associate { it.cosmetic to it.model },
                        ArmorSlots(0)
                    )
                )
                // Stored only after updateState, so the rebuild happens before the fingerprint is
                // marked current.
                runtime.fingerprint = fingerprint
            }
            // Animations advance on every call, whether or not the state was rebuilt.
            runtime.updateAnimations(player, emoteToken)
            return runtime
        }

        /**
         * The same part capture as the instance currentPose, available to the static hooks.
         */
        private fun class_630.pose() = PlayerPose.Part(
            field_3657,
            field_3656,
            field_3655,
            field_3654,
            field_3675,
            field_3674
        )

        private fun currentPose(model: class_591<class_742>): PlayerPose {
            return PlayerPose.neutral().copy(
                head = model.field_3398.pose(),
                body = model.field_3391.pose(),
                rightArm = model.field_3401.pose(),
                leftArm = model.field_27433.pose(),
                rightLeg = model.field_3392.pose(),
                leftLeg = model.field_3397.pose()
            )
        }

        /**
         * Derives tickDelta as animationProgress minus field_6012, clamped to 0..1; for example
         * 1203.4 - 1203 gives 0.4. The pose manager then transforms the model's current pose, and
         * the result is written back into the six base parts.
         */
        @JvmStatic
        fun applyPlayerAnimations(player: class_742, model: class_591<class_742>, limbDistance: Float, animationProgress: Float) {
            val tickDelta = (animationProgress - player.field_6012).coerceIn(0f, 1f)
            val runtime = prepareRuntime(player, tickDelta, limbDistance) ?: return
            val pose = runtime.poseManager.computePose(runtime.manager, currentPose(model))
            fun apply(part: class_630, value: PlayerPose.Part) {
                part.field_3657 = value.pivotX
                part.field_3656 = value.pivotY
                part.field_3655 = value.pivotZ
                part.field_3654 = value.rotateAngleX
                part.field_3675 = value.rotateAngleY
                part.field_3674 = value.rotateAngleZ
            }
            apply(model.field_3398, pose.head)
            apply(model.field_3391, pose.body)
            apply(model.field_3401, pose.rightArm)
            apply(model.field_27433, pose.leftArm)
            apply(model.field_3392, pose.rightLeg)
            apply(model.field_3397, pose.leftLeg)
            // Copy the base part transforms onto the outer layer parts.
            model.field_3394.method_17138(model.field_3398)
            model.field_3486.method_17138(model.field_3401)
            model.field_3484.method_17138(model.field_27433)
            model.field_3479.method_17138(model.field_3392)
            model.field_3482.method_17138(model.field_3397)
            model.field_3483.method_17138(model.field_3391)
        }

        /**
         * World pass for particles from all non-card runtimes; when cosmetics are off it returns
         * early.
         */
        @JvmStatic
        fun renderParticles(context: WorldRenderContext) {
            // Disabling cosmetics clears all runtimes and preview state outside the wardrobe
            // preview, so re-enabling starts fresh.
            if (!CubeSettings.areCosmeticsEnabled()) {
                if (!WardrobePreviewScreens.isActive()) clearRuntimes()
                return
            }
            // Without a matrix stack or consumers, nothing is drawn and no runtime is pruned.
            val matrices = context.matrixStack() ?: return
            val immediate = context.consumers() ?: return
            val camera = context.camera()
            val cameraPos = camera.method_19326().let { Vectors.vec3(it.field_1352.toFloat(), it.field_1351.toFloat(), it.field_1350.toFloat()) }
            val cameraRotation = camera.method_23767().let { Quaternion(it.x, it.y, it.z, it.w) }
            // Particles are placed relative to the camera by translating by the negated camera
            // position.
            val visibilityMatrices = UMatrixStack().apply { translate(-cameraPos.x, -cameraPos.y, -cameraPos.z) }
            val client = class_310.method_1551()
            val cameraEntity = camera.method_19331()
            val firstPerson = client.field_1690.method_31044().method_31034()
            val queue = CubeMinecraftRenderBackend.CommandQueue()
            // A perspective switch removes the local player's runtime, so the next prepareRuntime
            // builds a fresh one and the old particles are lost.
            if (lastFirstPerson != null && lastFirstPerson != firstPerson) {
                client.field_1724?.method_5667()?.let(runtimes::remove)
            }
            lastFirstPerson = firstPerson
            // Removes runtimes whose player makes the locator invalid before iterating.
            runtimes.entries.removeIf { (_, runtime) -> !runtime.entity.getLocator().isValid() }
            for ((cosmeticPlayerId, runtime) in runtimes) {
                // Card-preview runtimes are drawn only in method_4199. Here the camera entity's
                // UUID is the viewer, and the light argument is null.
                if (runtime.wardrobeCardPreview || !runtime.particles.hasAnythingToRender()) continue
                runtime.particles.render(
                    visibilityMatrices,
                    cameraPos,
                    cameraRotation,
                    queue,
                    cameraEntity.method_5667(),
                    firstPerson,
                    true,
                    cosmeticPlayerId,
                    null
                )
            }
            // One flush for every runtime's particles.
            queue.render(matrices, immediate)
        }

        /**
         * Resets the cache, the card override and perspective tracking together, so the next
         * render starts fresh.
         */
        @JvmStatic
        fun clearRuntimes() {
            runtimes.clear()
            wardrobeRenderOverride = null
            lastFirstPerson = null
        }
    }
}
