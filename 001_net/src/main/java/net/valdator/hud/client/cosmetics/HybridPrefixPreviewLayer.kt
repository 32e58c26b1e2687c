/*
 * Draws prefix text previews into an offscreen target the size of the window, then blends that
 * target onto the screen. render clears the target, binds it, draws each View and then rebinds the
 * client's main target, even if a draw throws. composite must run after render to show that
 * frame's text. The target is rebuilt only when the window size changes. resize and close release
 * it, so the next render allocates a new one.
 */
package net.valdator.hud.client.cosmetics

import com.mojang.blaze3d.systems.RenderSystem
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_6367
import kotlin.math.cos
import kotlin.math.min

class HybridPrefixPreviewLayer {
    private var framebuffer: class_6367? = null

    /**
     * Only large views use zoom, panX, panY and pitch to place the text above the model; all other
     * views center the text and ignore those fields.
     */
    data class View(
        val x: Int,
        val y: Int,
        val width: Int,
        val height: Int,
        val text: String,
        val large: Boolean,
        val zoom: Float = 1.0f,
        val panX: Float = 0.0f,
        val panY: Float = 0.0f,
        val pitch: Float = 0.0f,
    )

    /**
     * -1 means no target has been allocated; ensure compares these values with the window size.
     */
    private var width = -1
    private var height = -1

    fun render(context: class_332, views: List<View>) {
        val client = class_310.method_1551()
        val fw = client.method_22683().method_4489()
        val fh = client.method_22683().method_4506()
        if (fw <= 0 || fh <= 0) {
            return
        }
        ensure(fw, fh)
        val target = framebuffer ?: return

        // Clearing to transparent keeps earlier text from lingering, so composite blends only this
        // frame's text.
        target.method_1236(0f, 0f, 0f, 0f)
        target.method_1230(false)
        target.method_1235(true)
        try {
            views.forEach { draw(context, it) }
        } finally {
            client.method_1522().method_1235(true)
        }
    }

    private fun draw(context: class_332, view: View) {
        if (view.width < 8 || view.height < 8 || view.text.isBlank()) {
            return
        }
        val client = class_310.method_1551()
        val text = class_2561.method_43470(view.text)
        val rawWidth = client.field_1772.method_27525(text).coerceAtLeast(1).toFloat()
        val maxTextWidth = if (view.large) view.width * 0.42f else (view.width - 14f).coerceAtLeast(8f)
        val preferredScale = if (view.large) 0.72f else 0.68f
        // For example, a small view 114 wide with text 200 wide gives maxTextWidth 100 and a ratio
        // of 0.5, so the scale is min(0.68, 0.5) = 0.5. The scale never goes below 0.18.
        val scale = min(preferredScale, maxTextWidth / rawWidth).coerceAtLeast(0.18f)
        val x = view.x + (view.width - client.field_1772.method_27525(text) * scale) / 2f +
            if (view.large) view.panX else 0f
        val y = if (view.large) {
            // Place the text just above the projected head of the previewed model
            val entityCenterY = view.y + view.height * 0.56f + view.panY
            // With height 100, zoom 1 and pitch 0 this is about 47.1; a pitch of 60 halves it.
            val projectedHeadOffset = view.height * 0.32f * 1.55f * 0.95f * view.zoom *
                cos(Math.toRadians(view.pitch.toDouble())).toFloat()
            entityCenterY - projectedHeadOffset - client.field_1772.field_2000 * scale - 5f
        } else {
            view.y + (view.height - client.field_1772.field_2000 * scale) / 2f
        }

        // The clip rectangle and the matrix push are both undone in finally, so a failing draw
        // does not affect the later views.
        context.method_44379(view.x, view.y, view.x + view.width, view.y + view.height)
        context.method_51448().method_22903()
        try {
            context.method_51448().method_46416(x, y, 0f)
            context.method_51448().method_22905(scale, scale, 1f)
            context.method_51439(client.field_1772, text, 0, 0, -1, true)
        } finally {
            context.method_51448().method_22909()
            context.method_44380()
        }
    }

    fun composite() {
        val target = framebuffer ?: return
        val client = class_310.method_1551()
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        // Blending is enabled first so that the transparent areas of the target leave the screen
        // below visible.
        target.method_22594(client.method_22683().method_4489(), client.method_22683().method_4506(), false)
    }

    fun resize() {
        framebuffer?.method_1238()
        framebuffer = null
        width = -1
        height = -1
    }

    fun close() {
        resize()
    }

    /**
     * The target is reused while the size is unchanged; otherwise the old one is released before a
     * new one is created.
     */
    private fun ensure(newWidth: Int, newHeight: Int) {
        if (framebuffer != null && width == newWidth && height == newHeight) {
            return
        }
        resize()
        framebuffer = class_6367(newWidth, newHeight, true, false)
        width = newWidth
        height = newHeight
    }
}
