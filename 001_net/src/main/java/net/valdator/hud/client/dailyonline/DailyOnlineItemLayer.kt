/*
 * Draws item icons into a private framebuffer sized to the window's pixel dimensions, which
 * composite later blends onto the screen. Call render before composite in each frame, since
 * composite only draws what the buffer already holds. ensure reuses the buffer while the size
 * stays the same. resize frees the buffer, so the next render allocates a new one.
 */
package net.valdator.hud.client.dailyonline

import com.mojang.blaze3d.systems.RenderSystem
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_6367
import net.minecraft.class_7833
import net.minecraft.class_7923
import net.minecraft.class_9280
import net.minecraft.class_9334

internal class DailyOnlineItemLayer {
    /**
     * Each item is centred in its x, y, width and height box. A modelData of 0 means no custom
     * model unless the item id has a built-in default.
     */
    data class View(
        val x: Int,
        val y: Int,
        val width: Int,
        val height: Int,
        val itemId: String,
        val scale: Float,
        val rotation: Float = 0f,
        val modelData: Int = 0,
    )

    private var framebuffer: class_6367? = null
    /**
     * A width and height of -1 mark that no buffer is allocated, which makes ensure always
     * rebuild.
     */
    private var width = -1
    private var height = -1

    fun render(context: class_332, views: Collection<View>) {
        val client = class_310.method_1551()
        val fbW = client.method_22683().method_4489()
        val fbH = client.method_22683().method_4506()
        // A zero or negative window size skips drawing, so no empty buffer is ever created.
        if (fbW <= 0 || fbH <= 0) return
        ensure(fbW, fbH)
        val fb = framebuffer ?: return
        // The buffer is cleared to fully transparent so earlier frames never show through where no
        // item is drawn.
        fb.method_1236(0f, 0f, 0f, 0f)
        fb.method_1230(false)
        fb.method_1235(true)
        try {
            views.forEach { view ->
                val item = class_2960.method_12829(view.itemId)?.let { class_7923.field_41178.method_10223(it) }
                    ?: class_1802.field_8077
                context.method_51448().method_22903()
                // Moving to the box centre first makes the rotation and scale pivot around that
                // centre.
                context.method_51448().method_46416(
                    view.x + view.width / 2f,
                    view.y + view.height / 2f,
                    250f,
                )
                context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(view.rotation))
                context.method_51448().method_22905(view.scale, view.scale, 1f)
                val stack = class_1799(item)
                // The flower banner pattern falls back to a fixed custom model when none is given
                val resolvedModelData = if (view.modelData > 0) {
                    view.modelData
                } else if (view.itemId == "minecraft:flower_banner_pattern") {
                    // For example, modelData 3 resolves to 3, while 0 with this id resolves to
                    // 7350.
                    7350
                } else {
                    0
                }
                if (resolvedModelData > 0) {
                    stack.method_57379(class_9334.field_49637, class_9280(resolvedModelData))
                }
                // Drawing at -8,-8 centres a 16-pixel item icon on the translated origin.
                context.method_51427(stack, -8, -8)
                context.method_51448().method_22909()
            }
            context.method_51452()
        } finally {
            // This runs in finally so the main framebuffer is bound again even if drawing throws.
            client.method_1522().method_1235(true)
        }
    }

    fun composite() {
        val client = class_310.method_1551()
        val fb = framebuffer ?: return
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        fb.method_22594(client.method_22683().method_4489(), client.method_22683().method_4506(), false)
    }

    fun resize() {
        framebuffer?.method_1238()
        framebuffer = null
        width = -1
        height = -1
    }

    private fun ensure(newWidth: Int, newHeight: Int) {
        // For example, going from 1920x1080 to 1280x720 frees the old buffer and allocates a new
        // one.
        if (framebuffer != null && width == newWidth && height == newHeight) return
        resize()
        framebuffer = class_6367(newWidth, newHeight, true, false)
        width = newWidth
        height = newHeight
    }
}
