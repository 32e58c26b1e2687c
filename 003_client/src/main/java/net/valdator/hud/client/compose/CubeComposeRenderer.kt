/*
 * Draws a Compose scene onto the screen framebuffer through Skia, keeping a persistent offscreen
 * layer that is recomposed only when it is stale. Callers hand the latest scene to schedule, and
 * flush, run once per frame, optionally does a one-time warm-up, makes sure the surfaces match the
 * window size, redraws the offscreen layer if needed, copies it onto framebuffer 0 and finally
 * runs the optional overlay. Around each Skia pass the GL state and read/draw framebuffer bindings
 * are captured and restored afterwards. A resize or a failed frame drops the surfaces, so the next
 * flush rebuilds them. All state lives in this singleton's fields.
 */
package net.valdator.hud.client.compose

import androidx.compose.foundation.layout.offset
import androidx.compose.material.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asComposeCanvas
import androidx.compose.ui.platform.FrameRecomposer
import androidx.compose.ui.scene.CanvasLayersComposeScene
import androidx.compose.ui.scene.ComposeScene
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlin.jvm.JvmStatic

import kotlinx.coroutines.Dispatchers

import net.minecraft.class_310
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

object CubeComposeRenderer {
    private val logger = LoggerFactory.getLogger("ValdaTorHUD/Compose")

    /**
     * Latest frame handed to schedule; flush reads it but does not clear it, so the same frame is
     * composited again each flush until replaced or cleared.
     */
    private var pending: ScheduledFrame? = null
    private var renderedScene: ComposeScene? = null

    fun schedule(
        scene: ComposeScene,
        recomposer: FrameRecomposer,
        dirty: Boolean,
        onFailure: (Throwable) -> Unit,
        overlay: (() -> Unit)? = null,
    ) {
        // A different scene than the pending or last rendered one forces a redraw; on the first
        // call pending is null, so the layer is always marked dirty.
        if (pending?.scene !== scene || renderedScene !== scene) {
            composeDirty = true
        }
        if (dirty) {
            composeDirty = true
        }
        pending = ScheduledFrame(scene, recomposer, dirty, onFailure, overlay)
    }

    /**
     * If the removed scene was the last one drawn, the layer is marked dirty so its old pixels are
     * redrawn before they are composited again.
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
        // Zero or negative sizes are ignored, so a 0x0 window keeps its surfaces.
        if (width <= 0 || height <= 0) return
        if (width == surfaceWidth && height == surfaceHeight) return
        destroySurfaces()
    }

    @JvmStatic
    fun warmUp() {
        // Reuses an existing context and only sets a flag; the warm-up itself happens on the next
        // flush.
        direct = direct ?: DirectContext.makeGL()
        warmupPending = true
    }

    @JvmStatic
    fun flush() {
        val minecraft = class_310.method_1551()
        val width = minecraft.method_22683().method_4489()
        val height = minecraft.method_22683().method_4506()
        if (width <= 0 || height <= 0) return

        val context = direct ?: DirectContext.makeGL().also { direct = it }
        // The warm-up runs before the pending check, so it happens even when no frame is
        // scheduled.
        if (warmupPending) {
            val warmupState = CubeGlState().capture()
            val previousRead = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING)
            val previousDraw = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING)
            try {
                runWarmup(context)
            } finally {
                context.flush()
                GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, previousRead)
                GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, previousDraw)
                warmupState.restore()
            }
        }

        val frame = pending ?: return
        val minecraftState = CubeGlState().capture()
        val previousRead = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING)
        val previousDraw = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING)
        try {
            ensureSurfaces(context, width, height)
            val mainSurface = mainSurface ?: return
            val offscreen = composeSurface ?: return

            // Skia caches GL state, and the host has changed it since the last pass, so the cache
            // is reset before drawing.
            context.resetGLAll()
            // The offscreen Compose layer is only redrawn when it is stale.
            if (composeDirty || renderedScene !== frame.scene) {
                GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, composeFramebuffer!!.field_1476)
                GL11.glViewport(0, 0, width, height)
                GL11.glDisable(GL11.GL_SCISSOR_TEST)
                val canvas = offscreen.canvas
                canvas.clear(0)

                val frameTime = System.nanoTime()
                // The recomposer is driven by System.nanoTime, so recomposition and animations
                // advance only on flushes that redraw the layer.
                frame.recomposer.performFrame(frameTime)
                frame.scene.measureAndLayout()
                frame.scene.draw(canvas.asComposeCanvas())

                context.flushAndSubmit(offscreen, false)
                renderedScene = frame.scene
                composeDirty = false
            }

            // The main Skia target wraps framebuffer 0, so that binding must be current before
            // compositing.
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0)
            GL11.glViewport(0, 0, width, height)
            GL11.glDisable(GL11.GL_SCISSOR_TEST)
            // The raw GL calls above changed bindings behind Skia's back, so its cached state is
            // reset again.
            context.resetGLAll()
            offscreen.draw(mainSurface.canvas, 0, 0, null)
            context.flushAndSubmit(mainSurface, false)
        } catch (t: Throwable) {
            // The caller rebuilds its scene through onFailure, and the destroyed surfaces are
            // recreated by ensureSurfaces on the next flush.
            logger.error("Compose frame failed; rebuilding its scene and surfaces", t)
            composeDirty = true
            renderedScene = null
            frame.onFailure(t)
            destroySurfaces()
        } finally {
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, previousRead)
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, previousDraw)
            minecraftState.restore()
        }

        // The overlay runs after GL state is restored and outside the try, so its errors are only
        // logged and never destroy the surfaces.
        frame.overlay?.let {
            runCatching(it).onFailure { throwable ->
                logger.error("Minecraft overlay above Compose failed", throwable)
            }
        }
    }

    private fun ensureSurfaces(context: DirectContext, width: Int, height: Int) {
        // Nothing is rebuilt when the size matches and both surfaces exist.
        if (surfaceWidth == width && surfaceHeight == height && mainSurface != null && composeSurface != null) return

        destroySurfaces()

        // Wraps framebuffer 0 with no multisampling, 8 stencil bits and RGBA8 format.
        val main = BackendRenderTarget.makeGL(width, height, 0, 8, 0, GL11.GL_RGBA8)
        val mainSkia = Surface.makeFromBackendRenderTarget(
            context,
            main,
            SurfaceOrigin.BOTTOM_LEFT,
            SurfaceColorFormat.RGBA_8888,
            ColorSpace.sRGB,
            null,
        ) ?: run {
            // The target is released before error throws IllegalStateException, which flush
            // catches.
            main.close()
            error("Could not create Skia surface for Minecraft framebuffer")
        }

        val framebuffer = class_6367(width, height, false, true)
        // Wraps the GL framebuffer id held in field_1476 so Skia draws straight into that
        // framebuffer.
        val offscreen = BackendRenderTarget.makeGL(width, height, 0, 0, framebuffer.field_1476, GL11.GL_RGBA8)
        val offscreenSkia = Surface.makeFromBackendRenderTarget(
            context,
            offscreen,
            SurfaceOrigin.BOTTOM_LEFT,
            SurfaceColorFormat.RGBA_8888,
            ColorSpace.sRGB,
            null,
        ) ?: run {
            // Everything created so far is released before throwing, so a failed rebuild leaves no
            // GL objects behind.
            offscreen.close()
            framebuffer.method_1238()
            mainSkia.close()
            main.close()
            error("Could not create persistent Compose surface")
        }

        mainTarget = main
        mainSurface = mainSkia
        composeFramebuffer = framebuffer
        composeTarget = offscreen
        composeSurface = offscreenSkia
        surfaceWidth = width
        surfaceHeight = height
        // A new offscreen layer is empty, so it must be drawn before it is composited.
        composeDirty = true
    }

    private fun destroySurfaces() {
        // Pending Skia work is flushed before the surfaces are closed; runCatching keeps a failed
        // flush from stopping the cleanup, and each surface is closed before its render target.
        runCatching { direct?.flush() }
        composeSurface?.close(); composeSurface = null
        composeTarget?.close(); composeTarget = null
        composeFramebuffer?.method_1238(); composeFramebuffer = null
        mainSurface?.close(); mainSurface = null
        mainTarget?.close(); mainTarget = null
        // -1 matches no real size, so the next ensureSurfaces always rebuilds.
        surfaceWidth = -1
        surfaceHeight = -1
        composeDirty = true
    }

    // Draws a throwaway scene off-screen once so the GPU pipeline is set up before the first real frame.
    private fun runWarmup(context: DirectContext) {
        // The flag is cleared first so a failing warm-up is not retried on every flush.
        warmupPending = false
        val recomposer = FrameRecomposer(Dispatchers.Unconfined) { }
        val scene = CanvasLayersComposeScene(recomposer = recomposer, invalidate = { }) { }
        // At density 1 the text sits 256 pixels off the 64x64 target and is transparent, so the
        // pass leaves the target empty.
        val surface = Surface.makeRenderTarget(context, false, ImageInfo.makeN32Premul(64, 64))
        try {
            scene.density = Density(1f)
            scene.size = IntSize(64, 64)
            scene.setContent {
                Text(
                    "ValdaTorHUD",
                    Modifier.offset((-256).dp, (-256).dp),
                    color = Color.Transparent,
                )
            }
            recomposer.performFrame(System.nanoTime())
            scene.measureAndLayout()
            scene.draw(surface.canvas.asComposeCanvas())
            context.flushAndSubmit(surface, false)
        } catch (t: Throwable) {
            logger.warn("Compose GPU warm-up failed", t)
        } finally {
            scene.close()
            recomposer.close()
            surface.close()
        }
    }

    /**
     * Captures everything flush needs from one schedule call.
     */
    private data class ScheduledFrame(
        val scene: ComposeScene,
        val recomposer: FrameRecomposer,
        val dirty: Boolean,
        val onFailure: (Throwable) -> Unit,
        val overlay: (() -> Unit)?,
    )

    /**
     * Created lazily by warmUp or flush and kept for the life of the object.
     */
    private var direct: DirectContext? = null
    private var mainTarget: BackendRenderTarget? = null
    private var mainSurface: Surface? = null
    private var composeFramebuffer: class_6367? = null
    private var composeTarget: BackendRenderTarget? = null
    private var composeSurface: Surface? = null
    private var surfaceWidth = -1
    private var surfaceHeight = -1
    /**
     * Starts true so the first flush always draws the layer.
     */
    private var composeDirty = true
    private var warmupPending = false
}
