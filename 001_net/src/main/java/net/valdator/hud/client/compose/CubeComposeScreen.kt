/*
 * Hosts a Compose scene inside a game screen and hands it to CubeComposeRenderer for drawing.
 * ensureScene builds a CanvasLayersComposeScene driven by a FrameRecomposer and binds the
 * subclass's compose() content under a merged default text style. Each render call flushes
 * snapshot writes, runs renderOverCompose, resyncs density and size, forwards pointer moves and
 * schedules the scene with a dirty flag. The input overrides turn GLFW buttons, scroll, keys and
 * characters into Compose pointer and key events, each key event carrying an AWT native event.
 * sceneDirty is set by invalidation callbacks and cleared at scheduling; scenePoisoned is set by
 * the renderer's failure callback and makes the next ensureScene rebuild the scene.
 */
package net.valdator.hud.client.compose

import androidx.compose.material.LocalTextStyle
import androidx.compose.material.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.pointer.PointerButton
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.platform.FrameRecomposer
import androidx.compose.ui.scene.CanvasLayersComposeScene
import androidx.compose.ui.scene.ComposeScene
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize

import java.awt.Component
import java.awt.event.KeyEvent as AwtKeyEvent

import kotlin.math.max

import net.valdator.hud.client.ui.CubeFonts
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType
import net.minecraft.class_1041
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

import org.lwjgl.glfw.GLFW

/**
 * Subclasses supply compose() and may hook renderOverCompose, compositeAfterCompose and
 * sceneDensity; everything else about the scene's lifecycle is handled here.
 */
abstract class CubeComposeScreen : class_437(class_2561.method_43473()) {
    /**
     * Built together with frameRecomposer in ensureScene and always closed and nulled together
     * with it.
     */
    private var scene: ComposeScene? = null
    private var frameRecomposer: FrameRecomposer? = null
    /**
     * setContent runs once per scene; every path that drops the scene resets this so the new scene
     * gets its content.
     */
    private var contentBound = false
    /**
     * NaN compares unequal to every float, so after construction or a resize the first render call
     * always sends a Move event.
     */
    private var lastX = Float.NaN
    private var lastY = Float.NaN
    /**
     * Written from the scene's invalidation callbacks and read by the render method; volatile
     * keeps those writes visible across threads.
     */
    @Volatile private var sceneDirty = true
    /**
     * Set only by the failure callback passed to CubeComposeRenderer.schedule; ensureScene
     * consumes it by discarding and rebuilding the scene.
     */
    @Volatile private var scenePoisoned = false
    @Volatile
    protected var redrawEveryFrame = false
    private val keyComponent by lazy { KeyComponent() }

    private val client: class_310
        get() = class_310.method_1551()

    @Composable
    protected abstract fun compose()

    /**
     * Runs before ensureScene and before the scene is scheduled; its time is added to
     * CubeComposeRenderer.nativeNanos.
     */
    protected open fun renderOverCompose(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {}

    /**
     * Passed as the last argument of CubeComposeRenderer.schedule.
     */
    protected open fun compositeAfterCompose() {}

    /**
     * Receives the already clamped base density and the framebuffer size; whatever it returns is
     * then divided by the pixel ratio in syncMetrics.
     */
    protected open fun sceneDensity(baseDensity: Float, framebufferWidth: Int, framebufferHeight: Int): Float =
        baseDensity

    override fun method_25421() = false

    /**
     * Builds the scene and binds its content here, not waiting for the first render call.
     */
    override fun method_25426() {
        super.method_25426()
        ensureScene()
    }

    /**
     * Order matters: drop a poisoned scene, create one if absent, sync metrics, then bind content,
     * so content is composed against the current density and size.
     */
    private fun ensureScene() {
        // A failed render marks the scene as poisoned; drop it so a fresh one is built below.
        if (scenePoisoned) {
            scene?.let(CubeComposeRenderer::clear)
            runCatching { scene?.close() }
            runCatching { frameRecomposer?.close() }
            scene = null
            frameRecomposer = null
            contentBound = false
            scenePoisoned = false
        }
        if (scene == null) {
            // Recompositions scheduled on the render dispatcher mark the scene dirty so the next
            // render call redraws it.
            frameRecomposer = FrameRecomposer(CubeComposeDispatchers.render) {
                sceneDirty = true
            }
            scene = CanvasLayersComposeScene(
                frameRecomposer!!,
                invalidateDraw = { sceneDirty = true },
                invalidateLayout = { sceneDirty = true }
            )
            sceneDirty = true
        }
        val current = scene ?: return
        syncMetrics(current)
        if (!contentBound) {
            current.setContent {
                val style = LocalTextStyle.current
                // merge keeps every inherited field and overrides only color, font size and font
                // family with the Cube defaults.
                ProvideTextStyle(
                    style.merge(
                        TextStyle(
                            color = CubeStyle.text,
                            fontSize = CubeType.body,
                            fontFamily = CubeFonts.minecraft,
                        )
                    )
                ) {
                    compose()
                }
            }
            contentBound = true
        }
    }

    /**
     * Example: framebuffer 2560x1440, window 1280x720, method_4495 of 2 gives pixelRatio 2, base
     * density 2*0.55 = 1.1 and scene density 1.1/2 = 0.55 over a 1280x720 scene; a method_4495 of
     * 4 would give 2.2, clamped to 1.75.
     */
    private fun syncMetrics(current: ComposeScene) {
        val window = client.method_22683()
        // Ratio between framebuffer pixels and window coordinates (e.g. on HiDPI displays).
        val pixelRatioX = window.method_4489().toFloat() / window.method_4480().coerceAtLeast(1)
        val pixelRatioY = window.method_4506().toFloat() / window.method_4507().coerceAtLeast(1)
        val pixelRatio = max(pixelRatioX, pixelRatioY).coerceAtLeast(0.01f)
        val baseFramebufferDensity = (window.method_4495().toFloat() * 0.55f).coerceIn(1f, 1.75f)
        val framebufferDensity =
            sceneDensity(baseFramebufferDensity, window.method_4489(), window.method_4506())
        val density = framebufferDensity / pixelRatio
        // Scene size is in window coordinates, matching the cursor positions sent in pointer
        // events.
        val newSize = IntSize(window.method_4480(), window.method_4507())
        // Unchanged metrics return early, so repeated calls do not invalidate the scene or mark it
        // dirty.
        if (current.density.density == density && current.size == newSize) return
        current.density = Density(density)
        current.size = newSize
        current.invalidatePositionInWindow()
        sceneDirty = true
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(context, mouseX, mouseY, delta)
        // Server replies, timers and other threads write state outside composition; this hands
        // those writes to the scene, so it recomposes without waiting for input.
        Snapshot.sendApplyNotifications()
        val nativeStart = System.nanoTime()
        renderOverCompose(context, mouseX, mouseY, delta)
        CubeComposeRenderer.nativeNanos += System.nanoTime() - nativeStart
        // Called after renderOverCompose so a scene poisoned by the previous frame is rebuilt
        // before it is used again.
        ensureScene()
        val current = scene ?: return
        syncMetrics(current)
        val x = client.field_1729.method_1603().toFloat()
        val y = client.field_1729.method_1604().toFloat()
        // Only actual cursor movement produces a Move event, so a still cursor does not generate
        // input every call.
        if (x != lastX || y != lastY) {
            current.sendPointerEvent(PointerEventType.Move, Offset(x, y))
            lastX = x
            lastY = y
        }
        val recomposer = frameRecomposer ?: return
        // Work queued while no frame ran (an effect's delay, an animation's next frame) also redraws.
        val dirty = sceneDirty || redrawEveryFrame || recomposer.hasPendingWork()
        // Cleared before scheduling, so an invalidation that arrives during or after schedule
        // marks the next call dirty.
        sceneDirty = false
        CubeComposeRenderer.schedule(current, recomposer, dirty, { scenePoisoned = true }, ::compositeAfterCompose)
    }

    /**
     * Always returns true, so presses are reported as consumed whether or not Compose reacts.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        sendPointer(PointerEventType.Press, button)
        return true
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        sendPointer(PointerEventType.Release, button)
        return true
    }

    /**
     * Amounts are negated and scaled by 8: a verticalAmount of 1 becomes a scroll delta of (0, -8)
     * at the cursor position.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        scene?.sendPointerEvent(
            PointerEventType.Scroll,
            Offset(client.field_1729.method_1603().toFloat(), client.field_1729.method_1604().toFloat()),
            Offset((-horizontalAmount * 8).toFloat(), (-verticalAmount * 8).toFloat()),
        )
        return true
    }

    /**
     * Falls back to the superclass only when the scene is absent or Compose does not consume the
     * key.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean =
        sendComposeKey(keyCode, modifiers, KeyEventType.KeyDown, AwtKeyEvent.KEY_PRESSED, '\u0000') ||
        super.method_25404(keyCode, scanCode, modifiers)

    override fun method_16803(keyCode: Int, scanCode: Int, modifiers: Int): Boolean =
        sendComposeKey(keyCode, modifiers, KeyEventType.KeyUp, AwtKeyEvent.KEY_RELEASED, AwtKeyEvent.CHAR_UNDEFINED) ||
        super.method_16803(keyCode, scanCode, modifiers)

    /**
     * Typed characters use Key(0) and the character as codePoint, with a KEY_TYPED native event
     * whose key code is 0.
     */
    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        val handled = scene?.sendKeyEvent(
            KeyEvent(
                key = Key(0),
                type = KeyEventType.KeyDown,
                codePoint = chr.code,
                isShiftPressed = modifiers and GLFW.GLFW_MOD_SHIFT != 0,
                isCtrlPressed = modifiers and GLFW.GLFW_MOD_CONTROL != 0,
                isAltPressed = modifiers and GLFW.GLFW_MOD_ALT != 0,
                isMetaPressed = modifiers and GLFW.GLFW_MOD_SUPER != 0,
                nativeEvent = AwtKeyEvent(keyComponent, AwtKeyEvent.KEY_TYPED, System.currentTimeMillis(), awtModifiers(modifiers), 0, chr),
            )
        ) ?: false
        return handled || super.method_25400(chr, modifiers)
    }

    /**
     * codePoint is the raw GLFW key code, not a character; typed text arrives separately through
     * method_25400.
     */
    private fun sendComposeKey(glfwKey: Int, modifiers: Int, type: KeyEventType, awtType: Int, character: Char): Boolean {
        val awtKey = glfwToAwtKey(glfwKey)
        return scene?.sendKeyEvent(
            KeyEvent(
                key = Key(awtKey),
                type = type,
                codePoint = glfwKey,
                isShiftPressed = modifiers and GLFW.GLFW_MOD_SHIFT != 0,
                isCtrlPressed = modifiers and GLFW.GLFW_MOD_CONTROL != 0,
                isAltPressed = modifiers and GLFW.GLFW_MOD_ALT != 0,
                isMetaPressed = modifiers and GLFW.GLFW_MOD_SUPER != 0,
                nativeEvent = AwtKeyEvent(keyComponent, awtType, System.currentTimeMillis(), awtModifiers(modifiers), awtKey, character),
            )
        ) ?: false
    }

    /**
     * Maps each GLFW modifier bit to its AWT DOWN mask; bits set in combination are OR-ed, so
     * Shift plus Ctrl gives SHIFT_DOWN_MASK or CTRL_DOWN_MASK.
     */
    private fun awtModifiers(modifiers: Int): Int {
        var result = 0
        if (modifiers and GLFW.GLFW_MOD_SHIFT != 0) result = result or AwtKeyEvent.SHIFT_DOWN_MASK
        if (modifiers and GLFW.GLFW_MOD_CONTROL != 0) result = result or AwtKeyEvent.CTRL_DOWN_MASK
        if (modifiers and GLFW.GLFW_MOD_ALT != 0) result = result or AwtKeyEvent.ALT_DOWN_MASK
        if (modifiers and GLFW.GLFW_MOD_SUPER != 0) result = result or AwtKeyEvent.META_DOWN_MASK
        return result
    }

    /**
     * Digits and letters map by offset: GLFW_KEY_5 becomes VK_0 + 5 and GLFW_KEY_C becomes VK_A +
     * 2; keys not listed become VK_UNDEFINED.
     */
    private fun glfwToAwtKey(key: Int): Int = when (key) {
        GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> AwtKeyEvent.VK_ENTER
        GLFW.GLFW_KEY_BACKSPACE -> AwtKeyEvent.VK_BACK_SPACE
        GLFW.GLFW_KEY_TAB -> AwtKeyEvent.VK_TAB
        GLFW.GLFW_KEY_ESCAPE -> AwtKeyEvent.VK_ESCAPE
        GLFW.GLFW_KEY_DELETE -> AwtKeyEvent.VK_DELETE
        GLFW.GLFW_KEY_RIGHT -> AwtKeyEvent.VK_RIGHT
        GLFW.GLFW_KEY_LEFT -> AwtKeyEvent.VK_LEFT
        GLFW.GLFW_KEY_DOWN -> AwtKeyEvent.VK_DOWN
        GLFW.GLFW_KEY_UP -> AwtKeyEvent.VK_UP
        GLFW.GLFW_KEY_HOME -> AwtKeyEvent.VK_HOME
        GLFW.GLFW_KEY_END -> AwtKeyEvent.VK_END
        in GLFW.GLFW_KEY_0..GLFW.GLFW_KEY_9 -> AwtKeyEvent.VK_0 + (key - GLFW.GLFW_KEY_0)
        in GLFW.GLFW_KEY_A..GLFW.GLFW_KEY_Z -> AwtKeyEvent.VK_A + (key - GLFW.GLFW_KEY_A)
        else -> AwtKeyEvent.VK_UNDEFINED
    }

    /**
     * Buttons other than 0 and 1 are still sent, with a null button.
     */
    private fun sendPointer(type: PointerEventType, button: Int) {
        val composeButton = when (button) {
            0 -> PointerButton.Primary
            1 -> PointerButton.Secondary
            else -> null
        }
        scene?.sendPointerEvent(
            type,
            Offset(client.field_1729.method_1603().toFloat(), client.field_1729.method_1604().toFloat()),
            button = composeButton,
        )
    }

    override fun method_25419() {
        client.method_1507(null)
    }

    /**
     * Resetting lastX and lastY forces a fresh Move event on the next render call against the new
     * size.
     */
    override fun method_25410(client: net.minecraft.class_310, width: Int, height: Int) {
        super.method_25410(client, width, height)
        scene?.let(::syncMetrics)
        CubeComposeRenderer.resize(client.method_22683().method_4489(), client.method_22683().method_4506())
        sceneDirty = true
        lastX = Float.NaN
        lastY = Float.NaN
    }

    /**
     * Releases the scene and recomposer and resets contentBound, so a later ensureScene builds a
     * new scene from scratch.
     */
    override fun method_25432() {
        scene?.let(CubeComposeRenderer::clear)
        runCatching { scene?.close() }
        runCatching { frameRecomposer?.close() }
        scene = null
        frameRecomposer = null
        contentBound = false
        super.method_25432()
    }

    // Source component for the AWT key events handed to Compose.
    private class KeyComponent : Component() {}
}
