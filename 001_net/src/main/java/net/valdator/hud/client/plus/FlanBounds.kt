/*
 * Keeps a client-side copy of claim boxes and an in-progress selection, both received as JSON
 * snapshots, and draws them each frame in the world and on the HUD. accept merges each snapshot:
 * known boxes get new targets, new ones fade in, and ones missing from it get goneAt and fade out.
 * render moves every current Rect toward its target, and drawBox queues Field walls and corner
 * beams that drawFields and pillar then emit in batched passes. All of this state lives in the
 * object's fields, so render resets its per-frame lists before drawBox fills them. After joining a
 * world, a tick handler keeps trying to send the bounds request until it succeeds, and
 * disconnecting clears everything.
 */
package net.valdator.hud.client.plus

import com.google.gson.JsonObject
import com.mojang.blaze3d.systems.RenderSystem
import net.valdator.hud.client.network.CobblePlusUiPayload
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
import net.minecraft.class_1937
import net.minecraft.class_2338
import net.minecraft.class_243
import net.minecraft.class_2680
import net.minecraft.class_286
import net.minecraft.class_287
import net.minecraft.class_289
import net.minecraft.class_290
import net.minecraft.class_293
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3481
import net.minecraft.class_4587
import net.minecraft.class_638
import net.minecraft.class_757
import org.joml.Matrix4f
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Draws Flan claim bounds sent by the server: boxes glide toward their targets, with
 * forcefield walls along their sides and beams at their corners, colored by kind.
 * While a claim is being staked out, a selection box follows it and its size is
 * shown on the HUD.
 */
object FlanBounds {
    // Half-height of the selection box around its y.
    private const val BAND = 26.0
    // Corners farther than this (horizontally) from the camera get no beam.
    private const val RANGE = 96.0
    private const val HEIGHT = 8.0

    /** One claim/subclaim/area on screen. [cur] travels toward [target] every frame. */
    private class Box(
        val id: String,
        var kind: String,
        var own: Boolean,
        val target: Rect,
        val cur: Rect,
        val born: Long,
    ) { var goneAt = 0L }

    /**
     * Mutable box with min corner (x1, y1, z1) and exclusive max corner (x2, y2, z2), since accept
     * adds 1 to the block coordinates it receives.
     */
    private class Rect(var x1: Double, var y1: Double, var z1: Double, var x2: Double, var y2: Double, var z2: Double) {
        /**
         * Moves every coordinate the fraction k of the way to o. With k = 1 it lands on o and with
         * k = 0 it stays put, so repeated calls ease toward o without overshooting while k stays
         * in 0..1.
         */
        fun approach(o: Rect, k: Double) {
            x1 += (o.x1 - x1) * k; y1 += (o.y1 - y1) * k; z1 += (o.z1 - z1) * k
            x2 += (o.x2 - x2) * k; y2 += (o.y2 - y2) * k; z2 += (o.z2 - z2) * k
        }
    }

    /**
     * The latest selection state from the server: b is the cursor block, ok whether it can be
     * created, and area, left and min are the block counts the HUD reports.
     */
    private class Sel(
        val target: Rect?, val b: DoubleArray, val ok: Boolean,
        val area: Int, val left: Int, val min: Int, val resize: Boolean,
        /** First corner already placed → a rectangle follows the cursor. */
        val hasFirst: Boolean,
    )

    /**
     * Keyed by the server's id; insertion order keeps the draw order stable from frame to frame.
     */
    private val boxes = LinkedHashMap<String, Box>()
    /**
     * Dimension the snapshot belongs to; when the snapshot names none, render skips the dimension
     * check.
     */
    private var dim = ""
    private var sel: Sel? = null
    /**
     * Animated copy of sel.target. It is created once per selection and kept across updates so the
     * selection glides instead of jumping; it is set back to null whenever sel is.
     */
    private var selRect: Rect? = null
    /**
     * Time of the last accept; render drops everything once this is more than 4 s old.
     */
    private var lastUpdate = 0L
    /**
     * Previous frame's nanoTime, used only to derive the frame delta in render.
     */
    private var lastFrame = System.nanoTime()
    /**
     * Length in ms of both the fade-in of a new box and the fade-out of a removed one.
     */
    private const val FADE_MS = 380L

    private val FORCEFIELD = class_2960.method_60655("minecraft", "textures/misc/forcefield.png")

    /** Forcefield walls of one box (world coordinates). */
    private class Field(
        val x1: Double, val z1: Double, val x2: Double, val z2: Double,
        val y1: Double, val y2: Double, val c: FloatArray, val alpha: Float,
    )
    /**
     * Filled by drawBox during a frame and emitted in one textured pass by drawFields, then
     * cleared at the start of the next render.
     */
    private val fields = ArrayList<Field>()
    /**
     * Counts wall vertices so drawFields can skip drawing when no segment survived the distance
     * fade.
     */
    private var texVertices = 0

    /** Ground heights per column, cleared once a second. */
    private val groundCache = HashMap<Long, Double>()
    /**
     * Millisecond time of the last groundCache clear.
     */
    private var groundStamp = 0L
    /**
     * Registers all client hooks; it must run once before anything else, because accept is the
     * only other way state gets filled.
     */
    @JvmStatic
    fun initialize() {
        WorldRenderEvents.AFTER_TRANSLUCENT.register { render(it) }
        // Selection size and hints under the crosshair.
        HudRenderCallback.EVENT.register { ctx, _ -> hud(ctx) }
        // Once in a world, ask for bounds every 10 ticks until the server accepts the
        // Cobble Plus UI payload.
        ClientPlayConnectionEvents.JOIN.register { _, _, _ -> capsPending = true; capsTicks = 0 }
        // Runs every client tick but does work only while a request is pending and a level exists.
        ClientTickEvents.END_CLIENT_TICK.register { client ->
            if (!capsPending || client.field_1687 == null) return@register
            // The counter is pre-incremented, so the first attempt comes on the 10th tick after
            // joining and then every 10 ticks.
            if (++capsTicks % 10 != 0) return@register
            // If sending throws, the failure is swallowed and capsPending stays true, so the next
            // 10th tick tries again.
            runCatching {
                if (ClientPlayNetworking.canSend(CobblePlusUiPayload.ID)) {
                    flanRequest("flan.caps") { addProperty("bounds", true) }
                    // Cleared only after the request call returns without throwing, so the request
                    // goes out at most once per join.
                    capsPending = false
                }
            }
        }
        // Leaving a server drops all boxes and the selection; dim and lastUpdate keep their
        // values.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ -> clear() }
    }

    /**
     * Set on every join and read by the tick handler; both fields are touched only from the client
     * thread's event callbacks.
     */
    private var capsPending = false
    private var capsTicks = 0

    /**
     * Does not reset dim or lastUpdate; the next accept overwrites both.
     */
    fun clear() { boxes.clear(); sel = null; selRect = null }

    /**
     * Applies one full snapshot: every box the server still sends is kept or updated, and every
     * other live box starts fading out at this same timestamp.
     */
    fun accept(root: JsonObject) {
        val now = System.currentTimeMillis()
        lastUpdate = now
        // A snapshot without dim sets it to the empty string, which disables the dimension check
        // in render.
        dim = root.get("dim")?.asString ?: ""
        val seen = HashSet<String>()
        root.getAsJsonArray("boxes")?.forEach { el ->
            val o = el.asJsonObject
            // id, the six coordinates and k are read without null checks, so a box missing any of
            // them throws out of accept; boxes handled before it stay updated.
            val id = o.get("id").asString
            seen += id
            // Inclusive block bounds become exclusive ones. For example, x1 = 10 and x2 = 12 give
            // 10..13, a box three blocks wide.
            val t = Rect(o.get("x1").asDouble, o.get("y1").asDouble, o.get("z1").asDouble,
                o.get("x2").asDouble + 1, o.get("y2").asDouble + 1, o.get("z2").asDouble + 1)
            val kind = o.get("k").asString
            val own = o.get("own")?.asBoolean ?: false
            val existing = boxes[id]
            // A box that was fading out is replaced by a fresh Box, so its fade restarts from zero
            // and it appears at its target rather than gliding from its old spot.
            if (existing == null || existing.goneAt != 0L) {
                // New box (or one that was on its way out and is back) starts at its target
                // and fades in.
                boxes[id] = Box(id, kind, own, t,
                    Rect(t.x1, t.y1, t.z1, t.x2, t.y2, t.z2), now)
            } else {
                existing.kind = kind
                existing.own = own
                // The target is copied in place while cur keeps its current position, so render
                // glides the existing box to the new bounds.
                existing.target.run { x1 = t.x1; y1 = t.y1; z1 = t.z1; x2 = t.x2; y2 = t.y2; z2 = t.z2 }
            }
        }
        // Boxes that vanished from the snapshot fade out.
        for (b in boxes.values) if (b.id !in seen && b.goneAt == 0L) b.goneAt = now

        // No sel object means no selection in progress, which clears both the state and its
        // animated rectangle.
        val s = root.getAsJsonObject("sel")
        if (s == null) {
            sel = null
            selRect = null
            return
        }
        val bx = s.get("bx").asDouble
        val by = s.get("by").asDouble
        val bz = s.get("bz").asDouble
        // The presence of ax marks that the first corner is placed; az is then assumed present
        // too.
        val hasFirst = s.has("ax")
        val target = if (hasFirst) {
            val ax = s.get("ax").asDouble
            val az = s.get("az").asDouble
            // Spans both corners inclusively. For example, ax = 5 and bx = 2 give x from 2 to 6,
            // and y is always by ± 26.
            Rect(min(ax, bx), by - BAND, min(az, bz),
                max(ax, bx) + 1, by + BAND, max(az, bz) + 1)
        } else {
            // Before the first corner, the target is the single column at the cursor.
            Rect(bx, by - BAND, bz, bx + 1, by + BAND, bz + 1)
        }
        sel = Sel(target, doubleArrayOf(bx, by, bz), s.get("ok")?.asBoolean ?: true,
            s.get("area")?.asInt ?: 0, s.get("left")?.asInt ?: 0, s.get("min")?.asInt ?: 0,
            s.get("resize")?.asBoolean ?: false, hasFirst)
        // Only the first selection seeds selRect; after that, render moves it toward each new
        // target.
        if (selRect == null) selRect = Rect(target.x1, target.y1, target.z1, target.x2, target.y2, target.z2)
    }

    /**
     * t is the pulse time in seconds, so a conflict's green channel swings between 0.15 and 0.45
     * about once per second.
     */
    private fun color(b: Box, t: Double): FloatArray = when (b.kind) {
        "conflict" -> floatArrayOf(1f, 0.3f + 0.15f * sin(t * 6).toFloat(), 0.3f)
        "sub" -> floatArrayOf(1f, 0.76f, 0.29f)
        "edit" -> floatArrayOf(0.72f, 0.56f, 1f)
        else -> if (b.own) floatArrayOf(0.31f, 0.84f, 0.63f) else floatArrayOf(0.49f, 0.77f, 1f)
    }

    private fun render(ctx: WorldRenderContext) {
        val mc = class_310.method_1551()
        val level: class_638 = mc.field_1687 ?: return
        val ms: class_4587 = ctx.matrixStack() ?: return
        val now = System.currentTimeMillis()
        if (boxes.isEmpty() && sel == null) return
        // If no snapshot has arrived for 4 s, everything is dropped at once, without fading.
        if (now - lastUpdate > 4000) { boxes.clear(); sel = null; selRect = null; return }
        if (dim.isNotEmpty() && level.method_27983().method_29177().toString() != dim) return

        val frame = System.nanoTime()
        // The delta is clamped to 0..0.25 s so that a stall or the first frame cannot move boxes
        // in one big jump.
        val dt = ((frame - lastFrame) / 1e9).coerceIn(0.0, 0.25)
        lastFrame = frame
        // Two frames with half the delta compound to the same total movement as one full frame. At
        // 60 fps (dt ≈ 0.0167) this gives k ≈ 0.17, so each frame covers about 17 % of the
        // remaining distance.
        val k = 1 - exp(-dt * 11)            // movement smoothing, naturally frame-rate-independent
        // Seconds modulo 100, which keeps the values fed to sin small.
        val pulse = (now % 100_000) / 1000.0

        val cam: class_243 = ctx.camera().method_19326()
        val matrix: Matrix4f = ms.method_23760().method_23761()
        val py = cam.field_1351
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        // Culling is off so walls and beams show from both inside and outside, and depth writes
        // are off so overlapping translucent layers don't hide each other.
        RenderSystem.disableCull()
        RenderSystem.depthMask(false)
        RenderSystem.setShader { class_757.method_34540() }

        // Corner beams collected by drawBox, drawn after the walls.
        val pillars = ArrayList<DoubleArray>()
        // Per-frame accumulators are reset before any drawBox call adds to them.
        segments = 0
        fields.clear()
        vertices = 0
        // Ground heights are recomputed at most once a second, so terrain changes show up within
        // about a second.
        if (now - groundStamp > 1000) { groundCache.clear(); groundStamp = now }

        val iterator = boxes.values.iterator()
        while (iterator.hasNext()) {
            val box = iterator.next()
            box.cur.approach(box.target, k)
            // A removed box runs from 1 down to 0 over FADE_MS: 190 ms after goneAt, fade is 0.5.
            // A new box rises from 0 to 1 over the same span.
            val fade = if (box.goneAt != 0L) 1 - (now - box.goneAt) / FADE_MS.toDouble()
                       else min(1.0, (now - box.born) / FADE_MS.toDouble())
            // Removing through the iterator lets finished boxes be dropped while the map is being
            // walked.
            if (fade <= 0.0) { iterator.remove(); continue }
            drawBox(level, pillars, matrix, cam.field_1352, cam.field_1351, cam.field_1350, box.cur, py, color(box, pulse), fade.toFloat(), pulse,
                wallAlpha = if (box.kind == "edit") 0.55f else 0.42f)
        }

        val s = sel
        val r = selRect
        // The selection is drawn after the boxes, so its beams land in the same batch.
        if (s != null && r != null && s.target != null) {
            // With k ≈ 0.17 at 60 fps this moves about 23 % of the remaining distance per frame.
            r.approach(s.target, min(1.0, k * 1.4))  // the rectangle follows the cursor a touch snappier
            val c = when {
                !s.hasFirst -> floatArrayOf(1f, 0.92f, 0.45f)     // waiting for the first point
                s.ok -> floatArrayOf(0.38f, 1f, 0.72f)
                else -> floatArrayOf(1f, 0.38f, 0.38f)
            }
            drawBox(level, pillars, matrix, cam.field_1352, cam.field_1351, cam.field_1350, r, py, c, 1f, pulse,
                wallAlpha = if (s.hasFirst) 0.5f else 0f)   // walls only once the first corner is placed
        }

        // All walls queued by the drawBox calls are emitted in one textured pass before the beams.
        drawFields(matrix, cam.field_1352, cam.field_1351, cam.field_1350, now)
        // Beams: a full pass with the depth test, then a faint one without it so they show through terrain.
        if (pillars.isNotEmpty()) {
            // Resets the shader because drawFields switched to the textured one.
            RenderSystem.setShader { class_757.method_34540() }
            // finish checks this counter, so it is reset before each pass and the second pass does
            // not inherit the first pass's count.
            vertices = 0
            val buf = class_289.method_1348().method_60827(class_293.class_5596.field_27382,
                class_290.field_1576)
            for (p in pillars) pillar(buf, matrix, p, cam.field_1352, cam.field_1351, cam.field_1350, py, 1f)
            finish(buf)
            // The second pass at 0.22 strength ignores depth, so beams behind terrain still show
            // faintly on top of the solid first pass.
            RenderSystem.disableDepthTest()
            vertices = 0
            val buf2 = class_289.method_1348().method_60827(class_293.class_5596.field_27382,
                class_290.field_1576)
            for (p in pillars) pillar(buf2, matrix, p, cam.field_1352, cam.field_1351, cam.field_1350, py, 0.22f)
            finish(buf2)
        }

        // Restores the render state changed at the start of render, so later rendering is not
        // affected.
        RenderSystem.enableDepthTest()
        RenderSystem.depthMask(true)
        RenderSystem.enableCull()
        RenderSystem.disableBlend()
    }

    /**
     * Forcefield walls along all four sides of each field, clipped to 40 blocks above and
     * below the camera, tinted by the box and with a scrolling texture.
     */
    private fun drawFields(m: Matrix4f, cx: Double, cy: Double, cz: Double, now: Long) {
        if (fields.isEmpty()) return
        // Scroll phase from 0 to 1 that repeats every 3 seconds.
        val flow = (now % 3000) / 3000f
        val buf = class_289.method_1348().method_60827(class_293.class_5596.field_27382,
            class_290.field_1575)
        texVertices = 0
        for (f in fields) {
            // Clip the height range to what's actually drawn (a few blocks around the camera).
            val ylo = max(f.y1, cy - 40); val yhi = min(f.y2, cy + 40)
            if (yhi <= ylo) continue
            // The four calls walk the perimeter in order: north edge, east edge, south edge, then
            // west edge back to the start.
            drawFieldsQuad(cx, cz, flow, buf, m, cy, f.x1, f.z1, f.x2, f.z1, f, ylo, yhi)
            drawFieldsQuad(cx, cz, flow, buf, m, cy, f.x2, f.z1, f.x2, f.z2, f, ylo, yhi)
            drawFieldsQuad(cx, cz, flow, buf, m, cy, f.x2, f.z2, f.x1, f.z2, f, ylo, yhi)
            drawFieldsQuad(cx, cz, flow, buf, m, cy, f.x1, f.z2, f.x1, f.z1, f, ylo, yhi)
        }
        // Only draw when quads were emitted.
        if (texVertices > 0) {
            // The walls are drawn with the textured shader and the forcefield texture bound to
            // slot 0.
            RenderSystem.setShader { class_757.method_34543() }
            RenderSystem.setShaderTexture(0, FORCEFIELD)
            class_286.method_43433(buf.method_60800())
        }
    }

    /** One quad of an outer wall, subdivided horizontally so the fade follows the camera. */
    private fun drawFieldsQuad(
        cx: Double, cz: Double, flow: Float, buf: class_287, m: Matrix4f,
        cy: Double,
        ax: Double, az: Double, bx: Double, bz: Double, f: Field,
        ylo: Double, yhi: Double,
    ) {
        val len = sqrt((bx - ax) * (bx - ax) + (bz - az) * (bz - az))
        // Splits a side into pieces of at most 8 blocks so the per-vertex distance fade is sampled
        // often. For example, a 20-block side gives 3 segments.
        val segs = ceil(len / 8.0).toInt().coerceAtLeast(1)
        for (s in 0 until segs) {
            val ta = s / segs.toDouble(); val tb = (s + 1) / segs.toDouble()
            val x0 = ax + (bx - ax) * ta; val z0 = az + (bz - az) * ta
            val x1 = ax + (bx - ax) * tb; val z1 = az + (bz - az) * tb
            // Horizontal distance only; the camera's height does not affect the fade.
            val d0 = sqrt((x0 - cx) * (x0 - cx) + (z0 - cz) * (z0 - cz))
            val d1 = sqrt((x1 - cx) * (x1 - cx) + (z1 - cz) * (z1 - cz))
            // Fades out linearly at about 1.4 × RANGE from the camera.
            val a0 = (f.alpha * (1 - d0 / 134.39999999999998).coerceIn(0.0, 1.0)).toFloat()
            val a1 = (f.alpha * (1 - d1 / 134.39999999999998).coerceIn(0.0, 1.0)).toFloat()
            // Segments that are invisible at both ends are skipped entirely.
            if (a0 + a1 < 0.01f) continue
            // World-based UVs: the texture tiles seamlessly across boxes and walls. U comes from the
            // horizontal position, V from the height plus the scroll.
            val u0 = ((x0 + z0) * 0.5).toFloat() + flow * 0f
            val u1 = ((x1 + z1) * 0.5).toFloat()
            // V follows world height plus the 3-second scroll, so the pattern drifts through a
            // whole texture repeat every 3 seconds.
            val v0 = (ylo * 0.5).toFloat() + flow
            val v1 = (yhi * 0.5).toFloat() + flow
            // Counted before the four vertices are added; drawFields only checks whether the count
            // is nonzero.
            texVertices += 4
            // Vertices go bottom-start, bottom-end, top-end, top-start so the four form one quad.
            buf.method_22918(m, (x0 - cx).toFloat(), (ylo - cy).toFloat(), (z0 - cz).toFloat())
                .method_22913(u0, v0).method_22915(f.c[0], f.c[1], f.c[2], a0)
            buf.method_22918(m, (x1 - cx).toFloat(), (ylo - cy).toFloat(), (z1 - cz).toFloat())
                .method_22913(u1, v0).method_22915(f.c[0], f.c[1], f.c[2], a1)
            buf.method_22918(m, (x1 - cx).toFloat(), (yhi - cy).toFloat(), (z1 - cz).toFloat())
                .method_22913(u1, v1).method_22915(f.c[0], f.c[1], f.c[2], a1)
            buf.method_22918(m, (x0 - cx).toFloat(), (yhi - cy).toFloat(), (z0 - cz).toFloat())
                .method_22913(u0, v1).method_22915(f.c[0], f.c[1], f.c[2], a0)
        }
    }

    private var segments = 0

    /** Ground height of one column: the y just above the floor, found by scanning up out of
     *  solid blocks or down to the first solid one, starting a few blocks above the camera.
     *  NaN if the chunk isn't loaded. Results, NaN included, are cached. */
    private fun ground(level: class_1937, x: Int, z: Int, py: Double): Double {
        val lx = x; val lz = z
        // x fills the high 32 bits and z the low 32 bits. Masking z stops a negative z from
        // overwriting x's bits, so x = 1 and z = -1 give 0x00000001FFFFFFFF.
        val key = (lx.toLong() shl 32) xor lz.toLong().and(0xffffffffL)
        groundCache[key]?.let { return it }
        var r = Double.NaN
        if (level.method_8398().method_12123(x shr 4, z shr 4)) {
            val m = class_2338.class_2339()
            // bottom starts one above the minimum so that the y - 1 probe in the downward scan
            // stays inside the world.
            val bottom = level.method_31607() + 1
            val top = level.method_31600() - 1
            // The scan starts 6 blocks above the camera, clamped into the world's range.
            var y = (floor(py).toInt() + 6).coerceIn(bottom, top)
            if (groundSolid(level, m, lx, lz, y)) {
                // Inside solid blocks, the scan climbs at most 96 blocks to the first non-solid
                // one and returns that y.
                var i = 0; while (i < 96 && y < top && groundSolid(level, m, lx, lz, y)) { y++; i++ }
            } else {
                // In open space, the scan descends at most 200 blocks until the block below is
                // solid. For example, a start at 70 above a solid block at 63 ends at y = 64.
                var i = 0; while (i < 200 && y > bottom && !groundSolid(level, m, lx, lz, y - 1)) { y--; i++ }
            }
            r = y.toDouble()
        }
        groundCache[key] = r
        return r
    }

    /** Solid for the ground scan: not air, not in the skipped tags, and with a collision
     *  shape or a fluid. */
    private fun groundSolid(level: class_1937, mut: class_2338.class_2339, x: Int, z: Int, y: Int): Boolean {
        val s: class_2680 = level.method_8320(mut.method_10103(x, y, z))
        // Air and the two block tags checked here never count as ground.
        if (s.method_26215() || s.method_26164(class_3481.field_15503) || s.method_26164(class_3481.field_15475)) return false
        // Blocks with a collision shape or any fluid count as ground, so beams stand on water
        // surfaces too.
        return !s.method_26220(level, mut).method_1110() || !s.method_26227().method_15769()
    }

    private fun drawBox(level: class_1937, pillars: MutableList<DoubleArray>, m: Matrix4f, cx: Double, cy: Double, cz: Double, r: Rect, py: Double, c: FloatArray, fade: Float, t: Double,
        wallAlpha: Float,
    ) {
        // Snap the box to whole blocks.
        val x1 = round(r.x1).toInt(); val x2 = round(r.x2).toInt()
        val z1 = round(r.z1).toInt(); val z2 = round(r.z2).toInt()
        // A box whose rounded footprint has no area draws nothing.
        if (x2 <= x1 || z2 <= z1) return

        // Forcefield walls along the sides.
        if (wallAlpha > 0f)
            // The wall keeps the box's unrounded height range; its alpha is wallAlpha scaled by
            // the box's fade.
            fields.add(Field(x1.toDouble(), z1.toDouble(), x2.toDouble(), z2.toDouble(), r.y1, r.y2, c, wallAlpha * fade))

        // Beams only at the four corners: beam position, then the column whose ground is used.
        for (k in arrayOf(intArrayOf(x1, z1, x1, z1), intArrayOf(x2, z1, x2 - 1, z1), intArrayOf(x2, z2, x2 - 1, z2 - 1), intArrayOf(x1, z2, x1, z2 - 1))) {
            val dx = k[0] - cx; val dz = k[1] - cz
            // Compares squared distances, so no square root is needed for the 96-block horizontal
            // cutoff.
            if (dx * dx + dz * dz > RANGE * RANGE) continue
            val g = ground(level, k[2], k[3], py)
            if (g.isNaN()) continue
            // From just below the ground to 14 blocks above it, within the box's height.
            val lo = max(g - 1, r.y1)
            val hi = min(g + 14, r.y2)
            if (hi <= lo) continue
            // Layout used by pillar: x, z, lo, hi, red, green, blue, fade.
            pillars.add(doubleArrayOf(k[0].toDouble(), k[1].toDouble(), lo, hi,
                c[0].toDouble(), c[1].toDouble(), c[2].toDouble(), fade.toDouble()))
        }
    }

    private var vertices = 0

    /** Alpha for a wall point h blocks above its base. */
    private fun fieldAlpha(xz: Int, zz: Int, h: Double, span: Double, t: Double, sweep: Double, base: Double): Float {
        val fall = (1 - h / span).coerceIn(0.0, 1.0)
        val flow = 0.88 + 0.12 * sin((xz + zz) * 0.22 + h * 0.4 - t * 2.0)
        val wave = exp(-(h - sweep) * (h - sweep) / 3.0) * 0.45
        val rune = if (Math.floorMod(h.toInt(), 4) == 0) 0.1 else 0.0
        val ground = exp(-h * 1.6) * 0.9
        return (base * (fall * fall * (0.7 * flow + rune) + wave * fall + ground)).toFloat()
    }

    private fun floor1(y: Double): Double = floor(y)

    /** Alpha that falls off with the distance from py and pulses with y and time. */
    private fun stripAlpha(y: Double, py: Double, t: Double): Float {
        val falloff = (1 - abs(y - py) / BAND).coerceIn(0.0, 1.0)
        val rise = 0.72 + 0.28 * sin(y * 0.55 - t * 2.4)
        return (falloff * falloff * rise).toFloat()
    }

    /** One corner beam: a thin square prism from p[2] to p[3], split at block boundaries. */
    private fun pillar(buf: class_287, m: Matrix4f,
                       p: DoubleArray,
                       cx: Double, cy: Double, cz: Double, py: Double, strength: Float) {
        val x = p[0]; val z = p[1]; val lo = p[2]; val hi = p[3]
        val c = floatArrayOf(p[4].toFloat(), p[5].toFloat(), p[6].toFloat())
        // The box's fade is multiplied by the pass strength: 1 for the depth-tested pass and 0.22
        // for the see-through pass.
        val fade = p[7].toFloat() * strength
        // Half-width, so the beam is 0.18 blocks across.
        val r = 0.09                            // thin beam, not a shaft
        var y = lo
        // The epsilon stops a zero-height slice from being emitted when floating-point error
        // leaves y just below hi.
        while (y < hi - 1e-6) {
            // Slices end at the next whole block or at hi. For example, lo = 63.5 gives slices
            // 63.5–64, 64–65 and so on, with alpha set at each slice end.
            val top = min(hi, floor1(y) + 1.0)
            val a0 = pillarAlpha(y, lo, hi) * fade   // bright at the bottom, not at the top
            val a1 = pillarAlpha(top, lo, hi) * fade
            val xs = doubleArrayOf(x - r, x + r, x + r, x - r)
            val zs = doubleArrayOf(z - r, z - r, z + r, z + r)
            // Each face gets two bottom vertices at a0 and two top vertices at a1, so the alpha
            // gradient is piecewise linear along the beam.
            for (i in 0..3) {                        // four side faces only, no caps
                val j = (i + 1) % 4
                vert(buf, m, xs[i] - cx, y - cy, zs[i] - cz, c, a0)
                vert(buf, m, xs[j] - cx, y - cy, zs[j] - cz, c, a0)
                vert(buf, m, xs[j] - cx, top - cy, zs[j] - cz, c, a1)
                vert(buf, m, xs[i] - cx, top - cy, zs[i] - cz, c, a1)
            }
            y = top
        }
    }

    /** Alpha along a beam: 1 at the bottom, 0.1 at the top. */
    private fun pillarAlpha(y: Double, lo: Double, hi: Double): Float {
        // Callers only pass hi > lo, so the division is never by zero. For example, with lo = 63
        // and hi = 78, y = 70.5 gives u = 0.5 and an alpha of 0.55.
        val u = (1 - (y - lo) / (hi - lo)).coerceIn(0.0, 1.0)
        return (0.10 + 0.90 * u).toFloat()
    }

    /** Draws the buffer if any vertices were emitted. */
    private fun finish(buf: class_287) {
        // Relies on vert having counted the vertices for this buffer since render last reset the
        // counter.
        if (vertices > 0) class_286.method_43433(buf.method_60800())
    }

    private fun vert(buf: class_287, m: Matrix4f, x: Double, y: Double, z: Double, c: FloatArray, a: Float) {
        // Counts vertices for finish; the alpha is clamped because the fade and strength products
        // are not bounded.
        vertices++
        buf.method_22918(m, x.toFloat(), y.toFloat(), z.toFloat()).method_22915(c[0], c[1], c[2], a.coerceIn(0f, 1f))
    }

    /** n with the Russian plural form of "block" (1 блок, 2 блока, 5 блоков). */
    private fun blocks(n: Int): String {
        // The teens 11–14 are checked first so that 11 and 12 take "блоков", while 21 takes
        // "блок", 22 takes "блока" and 112 takes "блоков".
        val w = when {
            n % 100 in 11..14 -> "блоков"
            n % 10 == 1 -> "блок"
            n % 10 in 2..4 -> "блока"
            else -> "блоков"
        }
        return "$n $w"
    }

    private fun hud(ctx: class_332) {
        val s = sel ?: return
        // Text only once the first corner is placed.
        if (!s.hasFirst) return
        val mc = class_310.method_1551()
        val t = s.target ?: return
        // Read from the target rather than the animated selRect, so the numbers are exact whole
        // blocks: corners at x 2 and 5 give w = 4.
        val w = (t.x2 - t.x1).toInt(); val d = (t.z2 - t.z1).toInt()
        val area = if (s.resize) "Новый размер: $w × $d"
                   else "$w × $d · ${blocks(s.area)}"
        // Checked in order: resize first, then ok, then below the minimum. Otherwise the shortfall
        // is shown as area minus left.
        val sub = when {
            s.resize -> "Нажмите, чтобы изменить границы"
            s.ok -> "Свободно ${blocks(s.left)} — нажмите, чтобы создать"
            s.area < s.min -> "Слишком мало: нужно минимум ${blocks(s.min)}"
            else -> "Не хватает ${blocks(s.area - s.left)}"
        }
        // Both lines are placed at the screen's horizontal center, starting 22 px below the
        // vertical center.
        val w2 = mc.method_22683().method_4486() / 2
        val y = mc.method_22683().method_4502() / 2 + 22
        // ARGB colors: green when the selection can be placed, red when it can't. The second line
        // is always grey and sits 11 px lower.
        val color = if (s.ok) 0xFF8CFFC0.toInt() else 0xFFFF7070.toInt()
        ctx.method_25300(mc.field_1772, area, w2, y, color)
        ctx.method_25300(mc.field_1772, sub, w2, y + 11, 0xFFD5D9E4.toInt())
    }
}
