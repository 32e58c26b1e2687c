/*
 * Renders a Compose scene through Skia into an offscreen GL framebuffer and composites it over the
 * default framebuffer. Callers hand over a scene with schedule, and a later flush redraws the
 * offscreen surface only when composeDirty is set or the scene changed, then always blits it to
 * framebuffer 0 and runs an optional overlay. Both Skia surfaces match the window size and are
 * rebuilt lazily after a resize or a failure. Every flush saves and restores the caller's GL state
 * and framebuffer bindings. A one-time warm-up draws a throwaway scene early, and per-frame
 * timings are summed and logged in five-second windows.
 */
package net.valdator.hud.client.compose

import androidx.compose.foundation.layout.offset
import androidx.compose.material.Text
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asComposeCanvas
import androidx.compose.ui.platform.FrameRecomposer
import androidx.compose.ui.scene.CanvasLayersComposeScene
import androidx.compose.ui.scene.ComposeScene
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import java.util.Locale

import net.minecraft.class_6367

import org.jetbrains.skia.BackendRenderTarget
import org.jetbrains.skia.ColorSpace
import org.jetbrains.skia.DirectContext
import org.jetbrains.skia.ImageInfo
import org.jetbrains.skia.Surface
import org.jetbrains.skia.SurfaceColorFormat
import org.jetbrains.skia.SurfaceOrigin
import org.lwjgl.opengl.GL11
import org.lwjgl.opengl.GL30
import org.slf4j.LoggerFactory

@OptIn(InternalComposeUiApi::class)
internal object CubeComposeRenderer {
    private val logger = LoggerFactory.getLogger("ValdaTorHUD/Compose")

    /**
     * Created lazily by warmUp or flush and then kept; every surface and flush in this object goes
     * through this one context.
     */
    private var direct: DirectContext? = null
    /**
     * Holds the latest scheduled frame; flush reads it but never clears it, so the same frame is
     * drawn on every flush until clear or a new schedule replaces it.
     */
    private var pending: ScheduledFrame? = null
    private var renderedScene: ComposeScene? = null
    /**
     * When true, the next flush re-renders the offscreen surface; it is cleared only after a
     * successful scene draw.
     */
    private var composeDirty = true

    private var mainTarget: BackendRenderTarget? = null
    private var mainSurface: Surface? = null
    private var composeFramebuffer: class_6367? = null
    private var composeTarget: BackendRenderTarget? = null
    private var composeSurface: Surface? = null
    /**
     * -1 means no surfaces exist, and it can never equal a real size because sizes of zero or less
     * are rejected before surfaces are built.
     */
    private var surfaceWidth = -1
    private var surfaceHeight = -1
    /**
     * Set by warmUp and consumed by the next flush, so the warm-up always runs on the thread that
     * calls flush.
     */
    private var warmupPending = false

    // Nanoseconds spent in native model rendering since the last recorded frame.
    @JvmField @Volatile var nativeNanos = 0L

    private var statFrames = 0
    private var statSceneNanos = 0L
    private var statBlitNanos = 0L
    private var statOverlayNanos = 0L
    private var statNativeNanos = 0L
    private var statRedraws = 0
    private var statSince = System.nanoTime()

    /**
     * Totals are summed until at least five seconds have passed. Then the average per frame is
     * checked: 300 frames totalling 1.5e9 ns give 5 ms and 300 frames, so nothing is logged, while
     * 120 frames log because fewer than 150 frames arrived in the window.
     */
    private fun recordFrame(scene: Long, blit: Long, overlay: Long, redrawn: Boolean) {
        statFrames++
        statSceneNanos += scene
        statBlitNanos += blit
        statOverlayNanos += overlay
        statNativeNanos += nativeNanos
        // Reset after each read, so native time spent before the next recorded frame is charged to
        // that frame.
        nativeNanos = 0L
        if (redrawn) statRedraws++

        val elapsed = System.nanoTime() - statSince
        if (elapsed < 5_000_000_000L) return

        // Log only when the interface costs more than 10 ms per frame or the frame rate is low.
        val interfaceMs = (statSceneNanos + statBlitNanos + statOverlayNanos + statNativeNanos) / statFrames / 1e6
        if (interfaceMs > 10.0 || statFrames < 150) {
            logger.info(
                "Slow interface frames: {} frames in 5s, game reports {} fps ({} redrew Compose); per frame: scene {} ms, blit {} ms, native overlay {} ms, native models {} ms",
                statFrames, net.minecraft.class_310.method_1551().method_47599(), statRedraws,
                recordFrameMs(statSceneNanos), recordFrameMs(statBlitNanos),
                recordFrameMs(statOverlayNanos), recordFrameMs(statNativeNanos)
            )
        }
        // The window resets whether or not a log line was written.
        statFrames = 0
        statSceneNanos = 0
        statBlitNanos = 0
        statOverlayNanos = 0
        statNativeNanos = 0
        statRedraws = 0
        statSince = System.nanoTime()
    }

    /**
     * Replaces the pending frame. The offscreen copy is invalidated when the scene differs from
     * the previous pending or last rendered scene, or when dirty is passed. Scheduling an already
     * rendered scene again with dirty false reuses the existing image.
     */
    fun schedule(
        scene: ComposeScene,
        recomposer: FrameRecomposer,
        dirty: Boolean,
        onFailure: (Throwable) -> Unit,
        overlay: (() -> Unit)? = null,
    ) {
        val current = pending
        // When nothing is pending, current?.scene is null and never identical to scene, so the
        // first schedule always marks the image dirty.
        if (current?.scene !== scene || renderedScene !== scene) composeDirty = true
        if (dirty) composeDirty = true
        pending = ScheduledFrame(scene, recomposer, dirty, onFailure, overlay)
    }

    /**
     * Acts only when the given scene is the one pending or rendered, so clearing an old scene
     * leaves a newer one untouched.
     */
    fun clear(scene: ComposeScene) {
        if (pending?.scene === scene) pending = null
        if (renderedScene === scene) {
            renderedScene = null
            composeDirty = true
        }
    }

    @JvmStatic
    fun resize(width: Int, height: Int) {
        // Ignores empty and unchanged sizes; otherwise the surfaces are dropped, and the next
        // flush rebuilds them at the window's size.
        if (width <= 0 || height <= 0 || (width == surfaceWidth && height == surfaceHeight)) return
        destroySurfaces()
    }

    @JvmStatic
    fun warmUp() {
        if (direct == null) direct = DirectContext.makeGL()
        warmupPending = true
    }

    @JvmStatic
    fun flush() {
        val client = net.minecraft.class_310.method_1551()
        val width = client.method_22683().method_4489()
        val height = client.method_22683().method_4506()
        if (width <= 0 || height <= 0) return
        val context = direct ?: DirectContext.makeGL().also { direct = it }

        // The warm-up has its own state capture and restore, so it runs even when no frame is
        // pending and leaves the bindings as they were before the main pass.
        if (warmupPending) {
            val warmupState = CubeGlState().capture()
            val readFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING)
            val drawFramebuffer = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING)
            try {
                runWarmup(context)
            } finally {
                context.flush()
                GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFramebuffer)
                GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawFramebuffer)
                warmupState.restore()
            }
        }

        // With no pending frame, nothing is drawn and no timing is recorded.
        val frame = pending ?: return
        val state = CubeGlState().capture()
        val oldReadFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING)
        val oldDrawFramebuffer = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING)
        var sceneNs = 0L
        var blitNs = 0L
        var redrawn = false
        try {
            ensureSurfaces(context, width, height)
            // These early returns still pass through finally, so the GL state is restored.
            val screen = mainSurface ?: return
            val compose = composeSurface ?: return
            // Minecraft changes GL state behind Skia's back, so all of Skia's cached GL state is reset.
            context.resetGLAll()
            if (composeDirty || renderedScene !== frame.scene) {
                val sceneStart = System.nanoTime()
                // The offscreen target is bound with a full viewport and no scissor, so the clear
                // and the draw cover the whole surface.
                GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, composeFramebuffer!!.field_1476)
                GL11.glViewport(0, 0, width, height)
                GL11.glDisable(GL11.GL_SCISSOR_TEST)
                val canvas = compose.canvas
                canvas.clear(0)
                // Recomposition, then layout, then drawing: draw relies on the layout computed
                // just before it.
                frame.recomposer.performFrame(System.nanoTime())
                frame.scene.measureAndLayout()
                frame.scene.draw(canvas.asComposeCanvas())
                // Submitting here sends the offscreen commands to the GPU before its contents are
                // read by the blit below.
                context.flushAndSubmit(compose, false)
                renderedScene = frame.scene
                composeDirty = false
                sceneNs = System.nanoTime() - sceneStart
                redrawn = true
            }

            val blitStart = System.nanoTime()
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0)
            GL11.glViewport(0, 0, width, height)
            GL11.glDisable(GL11.GL_SCISSOR_TEST)
            // The manual framebuffer and viewport changes above happen outside Skia, so its cached
            // state is reset again before drawing to the screen.
            context.resetGLAll()
            // The offscreen texture keeps its transparent background so it can be composited over Minecraft.
            compose.draw(screen.canvas, 0, 0, null)
            context.flushAndSubmit(screen, false)
            blitNs = System.nanoTime() - blitStart
        } catch (t: Throwable) {
            // The scene is marked for a full redraw, the caller is told, and the surfaces are
            // dropped so the next flush rebuilds everything from scratch.
            logger.error("Compose frame failed; rebuilding its scene and surfaces", t)
            composeDirty = true
            renderedScene = null
            frame.onFailure(t)
            destroySurfaces()
        } finally {
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, oldReadFramebuffer)
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, oldDrawFramebuffer)
            state.restore()
        }

        val overlayStart = System.nanoTime()
        // The overlay runs after the GL state is restored; its failure is only logged, and its
        // time is still recorded.
        frame.overlay?.let { render ->
            runCatching { render() }.onFailure { logger.error("Minecraft overlay above Compose failed", it) }
        }
        recordFrame(sceneNs, blitNs, System.nanoTime() - overlayStart, redrawn)
    }

    /**
     * Reuses the surfaces when the size matches and both exist; otherwise both are rebuilt
     * together, and the image is marked dirty.
     */
    private fun ensureSurfaces(context: DirectContext, width: Int, height: Int) {
        if (
            surfaceWidth == width && surfaceHeight == height &&
            mainSurface != null && composeSurface != null
        ) {
            return
        }

        destroySurfaces()

        // Wraps framebuffer 0 with no multisampling and 8 stencil bits.
        val main = BackendRenderTarget.makeGL(width, height, 0, 8, 0, GL11.GL_RGBA8)
        val mainSkia = Surface.makeFromBackendRenderTarget(
            context,
            main,
            SurfaceOrigin.BOTTOM_LEFT,
            SurfaceColorFormat.RGBA_8888,
            ColorSpace.sRGB,
            null,
        ) ?: run {
            main.close()
            error("Could not create Skia surface for Minecraft framebuffer")
        }

        // Its field_1476 is the GL framebuffer id that the offscreen render target wraps and that
        // flush binds.
        val framebuffer = class_6367(width, height, false, true)
        val offscreen = BackendRenderTarget.makeGL(
            width,
            height,
            0,
            0,
            framebuffer.field_1476,
            GL11.GL_RGBA8,
        )
        val offscreenSkia = Surface.makeFromBackendRenderTarget(
            context,
            offscreen,
            SurfaceOrigin.BOTTOM_LEFT,
            SurfaceColorFormat.RGBA_8888,
            ColorSpace.sRGB,
            null,
        ) ?: run {
            // Everything created so far is released before throwing, and flush's catch block
            // handles the error.
            offscreen.close()
            framebuffer.method_1238()
            mainSkia.close()
            main.close()
            error("Could not create persistent Compose surface")
        }

        // Fields are assigned only after both surfaces succeed, so a half-built set is never
        // stored.
        mainTarget = main
        mainSurface = mainSkia
        composeFramebuffer = framebuffer
        composeTarget = offscreen
        composeSurface = offscreenSkia
        surfaceWidth = width
        surfaceHeight = height
        composeDirty = true
    }

    /**
     * Pending Skia work is flushed first, ignoring any error, then surfaces are closed before
     * their render targets and the framebuffer.
     */
    private fun destroySurfaces() {
        runCatching { direct?.flush() }
        composeSurface?.close()
        composeSurface = null
        composeTarget?.close()
        composeTarget = null
        composeFramebuffer?.method_1238()
        composeFramebuffer = null
        mainSurface?.close()
        mainSurface = null
        mainTarget?.close()
        mainTarget = null
        surfaceWidth = -1
        surfaceHeight = -1
        composeDirty = true
    }

    private fun runWarmup(context: DirectContext) {
        // Cleared first so a warm-up that throws is not retried on every flush.
        warmupPending = false
        val warmupRecomposer = FrameRecomposer(
            CubeComposeDispatchers.render,
            {},
        )
        val warmupScene = CanvasLayersComposeScene(
            warmupRecomposer,
            invalidateDraw = {},
        )
        val surface = Surface.makeRenderTarget(
            context,
            false,
            ImageInfo.makeN32Premul(64, 64),
        )
        try {
            warmupScene.density = Density(1f)
            warmupScene.size = IntSize(64, 64)
            // The text sits at -256 dp at density 1, outside the 64 by 64 scene, and is
            // transparent, so the path from recomposition to draw runs without visible output.
            warmupScene.setContent { Text("ValdaTorHUD", Modifier.offset((-256).dp, (-256).dp), Color.Transparent) }
            warmupRecomposer.performFrame(System.nanoTime())
            warmupScene.measureAndLayout()
            warmupScene.draw(surface.canvas.asComposeCanvas())
            context.flushAndSubmit(surface, false)
        } catch (t: Throwable) {
            // A failed warm-up is only logged, and the scene, recomposer and surface are closed
            // either way.
            logger.warn("Compose GPU warm-up failed", t)
        } finally {
            warmupScene.close()
            warmupRecomposer.close()
            surface.close()
        }
    }

    /**
     * Average milliseconds per frame with one decimal; Locale.ROOT keeps a dot as the decimal
     * sign. Called only when statFrames is above zero.
     */
    private fun recordFrameMs(total: Long): String = String.format(Locale.ROOT, "%.1f", total / statFrames / 1.0e6)

    /**
     * One schedule call's inputs, kept until flush draws them.
     */
    private data class ScheduledFrame(
        val scene: ComposeScene,
        val recomposer: FrameRecomposer,
        val dirty: Boolean,
        val onFailure: (Throwable) -> Unit,
        val overlay: (() -> Unit)?,
    )
}
