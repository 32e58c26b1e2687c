/*
 * Shows stacked, animated notification banners on the HUD. Callers queue banners with show(); each
 * render() call expires old banners and promotes queued ones into at most three visible slots,
 * playing one throttled sound. It then eases each banner toward its slot and draws it with draw().
 * Both the queue and the active list live in this singleton, and clear() empties them. bottom
 * reports the lowest drawn edge for other HUD code.
 */
package net.valdator.hud.client.hud

import net.minecraft.class_1109
import net.minecraft.class_1799
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.sin

object HudBanner {

    /**
     * Chooses the pitch and volume of the sound played when a banner is promoted in render().
     */
    enum class Sound { SUCCESS, SPECIAL, WARN, INFO }

    /**
     * Fields are mutable so that show() can refresh a banner that is still queued or was shown
     * recently, instead of adding a second one.
     */
    class Banner(
        val key: String,
        var accent: Int,
        var title: String,
        var subtitle: String,
        var hint: String,
        var sound: Sound = Sound.SUCCESS,
    ) {
        /**
         * Stays 0 while queued; render() stamps it on promotion, and every fade, sweep and
         * countdown in draw() is timed from it.
         */
        var activatedAt: Long = 0L
        /**
         * Replaced on promotion with either the normal or the hurried lifetime.
         */
        var life: Long = LIFETIME_MS
        /**
         * NaN means the banner has not been placed yet; render() then starts it one slot above the
         * top.
         */
        var y: Float = Float.NaN
        var stack: class_1799 = class_1799.field_8037
        /**
         * Assigning an icon also rebuilds stack. show() never assigns a blank icon, so stack keeps
         * its default until a real icon arrives.
         */
        var icon: String = ""
            set(value) { field = value; stack = ItemIcons.stackFor(value) }
    }

    private const val LIFETIME_MS = 5000L
    /**
     * Used instead of LIFETIME_MS when a backlog is waiting, so a burst of banners clears faster.
     */
    private const val HURRIED_LIFETIME_MS = 3200L
    private const val FADE_OUT_MS = 450L
    private const val SLIDE_IN_MS = 520L
    private const val MAX_VISIBLE = 3
    /**
     * When more than 14 banners are pending, the oldest pending ones are dropped.
     */
    private const val MAX_PENDING = 14
    private const val HEIGHT = 50
    private const val GAP = 6

    private val active = ArrayList<Banner>()
    private val queue = ArrayDeque<Banner>()
    /**
     * Time of the previous animated frame, used to derive the easing step dt.
     */
    private var lastFrame = 0L
    /**
     * Time of the last promotion sound; sounds are spaced at least 140 ms apart.
     */
    private var lastSound = 0L

    /**
     * Rewritten on every render; it stays 0 when nothing is drawn.
     */
    @JvmStatic
    @Volatile
    var bottom: Int = 0

    /**
     * Queue a banner. [key] identifies the source — a banner with the same key
     * that is still queued, or was shown less than 1.5 s ago, is updated in
     * place (title/subtitle/accent) instead of stacking a duplicate.
     */
    @JvmStatic
    @JvmOverloads
    fun show(
        key: String,
        accent: Int,
        title: String,
        subtitle: String,
        hint: String,
        icon: String = "",
        sound: Sound = Sound.SUCCESS,
    ) {
        val now = System.currentTimeMillis()
        // An active banner matches only within 1.5 s of its activation, but a queued banner
        // matches at any age. An update does not reset activatedAt, so the countdown keeps
        // running.
        val existing = active.firstOrNull { it.key == key && now - it.activatedAt < 1500L }
            ?: queue.lastOrNull { it.key == key }
        val banner = existing ?: Banner(key, accent, title, subtitle, hint, sound).also {
            queue.addLast(it)
            while (queue.size > MAX_PENDING) queue.removeFirst()
        }
        if (existing != null) {
            banner.accent = accent
            banner.title = title
            banner.subtitle = subtitle
            banner.hint = hint
            banner.sound = sound
        }
        // A blank icon keeps whatever icon the banner already had.
        if (icon.isNotBlank()) banner.icon = icon
    }

    @JvmStatic
    fun clear() {
        queue.clear()
        active.clear()
        bottom = 0
    }

    /**
     * Alpha is clamped and scaled to a byte, e.g. 0.5 gives 127 in the top eight bits; any alpha
     * bits in rgb are dropped.
     */
    private fun argb(alpha: Float, rgb: Int): Int =
        ((alpha.coerceIn(0f, 1f) * 255f).toInt() shl 24) or (rgb and 0xFFFFFF)

    @JvmStatic
    fun render(context: class_332) {
        // Reset before the early return so that a hidden HUD reports 0.
        bottom = 0
        val mc = class_310.method_1551()
        if (mc.field_1690.field_1842 || mc.field_1724 == null) return
        val now = System.currentTimeMillis()
        active.removeAll { now - it.activatedAt > it.life }
        while (active.size < MAX_VISIBLE && queue.isNotEmpty()) {
            val banner = queue.removeFirst()
            banner.activatedAt = now
            // Counts what is still waiting after this removal; with six queued, the first one
            // promoted sees five left and gets 3200 ms.
            banner.life = if (queue.size >= 4) HURRIED_LIFETIME_MS else LIFETIME_MS
            // Newest banners go on top at index 0, pushing older ones down a slot.
            active.add(0, banner)
            // Banners promoted in the same frame share one now, so only the first one plays a
            // sound.
            if (now - lastSound > 140) {
                lastSound = now
                val sound = when (banner.sound) {
                    Sound.SPECIAL -> Triple(class_3417.field_26980, 1.2f, 0.22f)
                    Sound.WARN -> Triple(class_3417.field_26980, 0.7f, 0.22f)
                    Sound.INFO -> Triple(class_3417.field_26980, 1.0f, 0.15f)
                    Sound.SUCCESS -> Triple(class_3417.field_26980, 1.4f, 0.20f)
                }
                mc.method_1483().method_4873(class_1109.method_4757(sound.first, sound.second, sound.third))
            }
        }
        if (active.isEmpty()) return
        // Clamped to 100 ms so that the first frame after an idle gap, when lastFrame is stale or
        // 0, cannot jump the easing.
        val dt = ((now - lastFrame).coerceIn(0L, 100L)) / 1000f
        lastFrame = now
        // The stack begins below HudRenderer.toastStackBottom, and never higher than 8 px.
        val stackY = max(8, HudRenderer.toastStackBottom).toFloat()
        active.forEachIndexed { index, banner ->
            val target = (stackY + index * (HEIGHT + GAP)).toFloat()
            if (banner.y.isNaN()) banner.y = -(HEIGHT + GAP).toFloat()
            // Frame-rate independent easing: at 16 ms the factor is 1-exp(-0.192), about 0.175 of
            // the remaining distance per frame.
            banner.y += (target - banner.y) * (1f - exp(-dt * 12f))
            draw(context, mc, banner, now)
        }
    }

    private fun draw(context: class_332, mc: class_310, banner: Banner, now: Long) {
        val age = now - banner.activatedAt
        val inT = (age / SLIDE_IN_MS.toFloat()).coerceIn(0f, 1f)
        // Fade-out covers the last 450 ms of the banner's life; for a 5000 ms life, outT rises
        // from 0 at age 4550 to 1 at 5000.
        val outT = ((age - (banner.life - FADE_OUT_MS)) / FADE_OUT_MS.toFloat()).coerceIn(0f, 1f)
        // Fade-in reaches full alpha after a third of SLIDE_IN_MS, about 173 ms.
        val alpha = (minOf(1f, inT * 3f) * (1f - outT)).coerceIn(0f, 1f)
        if (alpha <= 0.01f) return

        val accent = banner.accent
        val font = mc.field_1772
        // At least 236 px, or the widest text plus 74 (the hint counted at 0.82 scale), capped at
        // the screen width minus 16.
        val width = max(
            236,
            max(font.method_1727(banner.title) + 74, max(font.method_1727(banner.subtitle) + 74, (font.method_1727(banner.hint) * 0.82f).toInt() + 74)),
        ).coerceAtMost(context.method_51421() - 16)
        val x = (context.method_51421() - width) / 2
        // While fading out the banner also rises, by up to 14 px, following outT squared.
        val y = (banner.y - outT * outT * 14f).toInt()
        bottom = max(bottom, (y + HEIGHT).coerceAtLeast(0))

        context.method_51448().method_22903()
        // Pushed here and popped at the end of draw().
        context.method_51448().method_46416(0f, 0f, 400f)

        // Accent glow behind a dark panel, then the accent ring and top gradient.
        context.method_25294(x - 2, y + 4, x + width + 2, y + HEIGHT - 4, argb(0.22f * alpha, accent))
        context.method_25294(x + 1, y, x + width - 1, y + HEIGHT, argb(0.94f * alpha, 0x0B0F14))
        context.method_25294(x, y + 1, x + width, y + HEIGHT - 1, argb(0.94f * alpha, 0x0B0F14))
        val ring = argb(alpha, accent)
        context.method_25294(x + 1, y, x + width - 1, y + 1, ring)
        context.method_25294(x + 1, y + HEIGHT - 1, x + width - 1, y + HEIGHT, ring)
        context.method_25294(x, y + 1, x + 1, y + HEIGHT - 1, ring)
        context.method_25294(x + width - 1, y + 1, x + width, y + HEIGHT - 1, ring)
        context.method_25296(x + 1, y + 1, x + width - 1, y + HEIGHT / 2, argb(0.20f * alpha, accent), argb(0f, accent))

        context.method_44379(x, y, x + width, y + HEIGHT)
        // Sweep highlight crossing the panel once.
        val sweepT = ((age - 380) / 900f)
        if (sweepT in 0f..1f) {
            val sw = 40
            val sx = x - sw + ((width + sw * 2) * sweepT).toInt()
            for (i in 0 until 14) {
                // Fourteen one-pixel columns with a triangular alpha that peaks at 0.16 on column
                // 7.
                val a = 0.16f * (1f - abs(i - 7) / 7f)
                context.method_25294(sx + i, y, sx + i + 1, y + HEIGHT, argb(alpha * a, 0xFFFFFF))
            }
        }

        val cx = x + 27
        val cy = y + HEIGHT / 2
        // One full pulse takes 2π·260, about 1634 ms.
        val pulse = 0.5f + 0.5f * sin(age / 260f)
        for (r in 22 downTo 14 step 2) {
            // The rings fade outward: r=22 gets 1/8 of the base alpha and r=14 gets 9/8.
            context.method_25294(cx - r, cy - r, cx + r, cy + r, argb(alpha * (0.025f + 0.018f * pulse) * (23 - r) / 8f, accent))
        }
        context.method_25294(cx - 15, cy - 15, cx + 15, cy + 15, argb(0.85f * alpha, 0x141A22))
        context.method_49601(cx - 15, cy - 15, 30, 30, argb(0.9f * alpha, accent))
        if (!banner.stack.method_7960()) {
            context.method_51448().method_22903()
            context.method_51448().method_46416(cx - 12f, cy - 12f, 10f)
            // Scaling by 1.5 turns a 16 px item into 24 px, so the offset of -12 centres it on cx,
            // cy.
            context.method_51448().method_22905(1.5f, 1.5f, 1f)
            context.method_51427(banner.stack, 0, 0)
            context.method_51448().method_22909()
        }

        // Sparkle burst on entry.
        if (age < 1600) {
            for (i in 0 until 9) {
                val a = (i / 9f) * 2f * PI.toFloat() + i * 0.7f
                // Each of the nine sparks starts 40 ms after the previous one, lives 1100 ms, and
                // drifts from 14 to 40 px out.
                val t = ((age - i * 40) / 1100f).coerceIn(0f, 1f)
                if (t <= 0f || t >= 1f) continue
                val dist = 14 + t * 26f
                val px = cx + (cos(a) * dist).toInt()
                val py = cy + (sin(a) * dist).toInt()
                val spark = argb(alpha * (1f - t) * 0.95f, if (i % 2 == 0) 0xFFFFFF else accent)
                context.method_25294(px - 1, py, px + 2, py + 1, spark)
                context.method_25294(px, py - 1, px + 1, py + 2, spark)
            }
        }

        val textX = x + 52
        val max = width - 60
        context.method_51433(font, font.method_27523(banner.title, max), textX, y + 9, argb(alpha, accent), true)
        context.method_51433(font, font.method_27523(banner.subtitle, max), textX, y + 21, argb(alpha, 0xFFFFFF), true)
        context.method_51448().method_22903()
        context.method_51448().method_46416(textX.toFloat(), (y + 34).toFloat(), 0f)
        context.method_51448().method_22905(0.82f, 0.82f, 1f)
        // The trim width is divided by 0.82 because this text is drawn under a 0.82 scale.
        context.method_51433(font, font.method_27523(banner.hint, (max / 0.82f).toInt()), 0, 0, argb(alpha * 0.85f, 0xAAB4C4), false)
        context.method_51448().method_22909()

        // Countdown bar along the bottom — shows how long until it closes.
        val left = (1f - age / banner.life.toFloat()).coerceIn(0f, 1f)
        context.method_25294(x + 1, y + HEIGHT - 3, x + width - 1, y + HEIGHT - 2, argb(0.18f * alpha, 0xFFFFFF))
        context.method_25294(x + 1, y + HEIGHT - 3, x + 1 + ((width - 2) * left).toInt(), y + HEIGHT - 2, argb(0.9f * alpha, accent))

        context.method_44380()
        // Closes the push made at the start of draw().
        context.method_51448().method_22909()
    }
}
