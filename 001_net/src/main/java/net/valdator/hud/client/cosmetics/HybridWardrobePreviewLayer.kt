/*
 * Draws player previews for wardrobe cards into an offscreen target the size of the window, which
 * composite later blends onto the screen. render sizes the target through ensure, clears it, and
 * draws each view with drawPlayer. drawPlayer briefly sets the player's yaw and pitch to the
 * view's values and puts the saved values back afterward. A view that has both a slot and a
 * cosmetic id wraps its draw in the cosmetic renderer's card-preview begin and end calls. resize
 * and close release the target, so the next render builds a new one.
 */
package net.valdator.hud.client.cosmetics

import com.mojang.blaze3d.systems.RenderSystem

import java.util.Locale

import kotlin.math.PI

import net.minecraft.class_1309
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_490
import net.minecraft.class_6367
import net.minecraft.class_746

import org.joml.Quaternionf
import org.joml.Vector3f

class HybridWardrobePreviewLayer {
    /**
     * Cached target and the size it was built for; -1 marks "none", so ensure always rebuilds
     * after resize.
     */
    private var framebuffer: class_6367? = null
    private var width = -1
    private var height = -1

    data class View(
        val x: Int,
        val y: Int,
        val width: Int,
        val height: Int,
        val slot: String?,
        val cosmeticId: String?,
        val yaw: Float,
        val pitch: Float,
        val zoom: Float,
        val panX: Float = 0f,
        val panY: Float = 0f,
        val large: Boolean = false
    )

    fun render(context: class_332, views: List<View>) {
        val client = class_310.method_1551()
        val framebufferWidth = client.method_22683().method_4489()
        val framebufferHeight = client.method_22683().method_4506()
        /**
         * A zero-sized window gives no usable target, so the method returns and the previous
         * contents are kept.
         */
        if (framebufferWidth <= 0 || framebufferHeight <= 0) {
            return
        }

        ensure(framebufferWidth, framebufferHeight)
        val target = framebuffer ?: return
        /**
         * Clear to fully transparent zero, so composite blends in only the drawn players.
         */
        target.method_1236(0f, 0f, 0f, 0f)
        target.method_1230(false)
        target.method_1235(true)
        try {
            val player = client.field_1724 ?: return
            views.forEach { view ->
                if (view.width < 8 || view.height < 8) return@forEach
                // Begin and end are paired in try/finally, so card-preview mode is never left on
                // if drawing throws.
                val movePreview = view.cosmeticId != null && view.slot != null
                if (movePreview) {
                    CosmeticFeatureRenderer.beginWardrobeCardPreview(view.slot!!, view.cosmeticId!!)
                }
                try {
                    drawPlayer(context, view, player)
                } finally {
                    if (movePreview) {
                        CosmeticFeatureRenderer.endWardrobeCardPreview()
                    }
                }
            }
        } finally {
            // Runs even with no player or a failed draw, so later rendering goes back to the
            // client's own target.
            client.method_1522().method_1235(true)
        }
    }

    /**
     * Draws the whole target over the window with default alpha blending; it does nothing before
     * the first render.
     */
    fun composite() {
        val client = class_310.method_1551()
        val target = framebuffer ?: return
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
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
     * Rebuilds only on a size change; going from 1920x1080 to 1280x720 releases the old target
     * through resize first.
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

    private fun drawPlayer(context: class_332, view: View, player: class_1309) {
        val framing = framing(view.slot, view.large)
        val left = view.x
        val top = view.y
        val right = view.x + view.width
        val bottom = view.y + view.height
        // This clip to the card's rectangle is undone in finally, so a failed draw cannot leave it
        // active.
        context.method_44379(left, top, right, bottom)

        val base = Quaternionf().rotateZ(PI.toFloat())
        val viewRotation = Quaternionf().rotateX(Math.toRadians(view.pitch.toDouble()).toFloat())
        base.mul(viewRotation)

        // Saved so the player's real orientation is restored in finally; the preview forces
        // view.yaw and zero pitch.
        val oldBodyYaw = player.field_6283
        val oldYaw = player.method_36454()
        val oldPitch = player.method_36455()
        val oldHeadYaw = player.field_6241
        val oldPrevHeadYaw = player.field_6259
        try {
            player.field_6283 = view.yaw
            player.method_36456(view.yaw)
            player.method_36457(0f)
            player.field_6241 = view.yaw
            player.field_6259 = view.yaw

            // A small HEAD card 200 pixels high with zoom 1 gives 200*0.36=72, then *1.65 = 118.8;
            // its center drops by 200*0.43=86 pixels plus panY.
            val baseScale = if (view.large) view.height * 0.32f else view.height * 0.36f
            class_490.method_48472(
                context,
                left + view.width / 2f + view.panX,
                top + view.height / 2f + view.height * framing.centerYOffset + view.panY,
                baseScale * framing.zoom * view.zoom,
                Vector3f(0f, player.method_17682() / 2f, 0f),
                base,
                viewRotation,
                player
            )
        } finally {
            player.field_6283 = oldBodyYaw
            player.method_36456(oldYaw)
            player.method_36457(oldPitch)
            player.field_6241 = oldHeadYaw
            player.field_6259 = oldPrevHeadYaw
            context.method_44380()
        }
    }

    private data class Framing(val zoom: Float, val centerYOffset: Float)

    // Per-slot zoom and vertical offset so the relevant body part fills the card.
    private fun framing(slot: String?, large: Boolean): Framing {
        /**
         * Slots match case-insensitively; a null or unknown slot gets zoom 1 with no offset, and a
         * negative offset moves the model up.
         */
        return when (slot?.uppercase(Locale.ROOT)) {
            "PREFIX" -> Framing(if (large) 1.55f else 1f, if (large) 0.06f else 0f)
            "HAT", "HEAD", "FACE", "EARS", "ICON" -> Framing(if (large) 2.0f else 1.65f, if (large) 0.37f else 0.43f)
            "TOP", "SHOULDERS", "ARMS", "ACCESSORY" -> Framing(if (large) 1.15f else 1.20f, 0.08f)
            "BACK", "CAPE", "WINGS", "TAIL" -> Framing(if (large) 0.88f else 0.78f, 0f)
            "PANTS", "SHOES", "SKIRT" -> Framing(if (large) 1.10f else 1.16f, -0.14f)
            "FULL_BODY", "EFFECT", "SUITS" -> Framing(if (large) 0.84f else 0.76f, 0f)
            "PET" -> Framing(if (large) 1.65f else 1.45f, if (large) 0.34f else 0.46f)
            else -> Framing(1f, 0f)
        }
    }
}
