/*
 * Keeps the list of active boosters received as JSON and draws them as stacked cards in the
 * top-left corner, with banners when one starts or ends. accept replaces the list and carries
 * firstSeen over for keys already present, so the slide-in does not restart. It also turns
 * vanished items into ghosts that fade out over GHOST_MS. render runs each frame: it prunes old
 * ghosts and passes each visible card to drawCard with alpha and slide values taken from elapsed
 * time. The known flag, reset by clear, silences announcements on the first accept after a reset.
 */
package net.valdator.hud.client.hud

import com.google.gson.JsonObject
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import net.minecraft.class_1799
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332

/** Персональные/глобальные бустеры с таймером в левом верхнем углу: выезд карточки,
 *  обратный отсчёт и угасание снятых. Показывается, пока есть игрок и HUD не скрыт. */
object BoosterHud {
    /**
     * One booster as last received; key is built from type, personal and target only, so a change
     * of name or multiplier still counts as the same booster across updates.
     */
    private class Item(val key: String, val type: String, val name: String, val personal: Boolean,
        val mult: Double, val target: String, val total: Long, val queued: Int, val by: String,
        val left: Long, val receivedAt: Long, val firstSeen: Long) {
        val stack: class_1799 = ItemIcons.stackFor(iconIdFor(type))
        /**
         * left is the server's remaining time at receivedAt, and the countdown runs locally: with
         * left 30000 and 10000 ms elapsed it gives 20000, never below zero.
         */
        fun remaining(now: Long) = max(0L, left - (now - receivedAt))
    }
    private var items: List<Item> = emptyList()
    private class Ghost(val item: Item, val removedAt: Long)
    private val ghosts = ArrayList<Ghost>()
    private const val GHOST_MS = 700L
    /**
     * While false, accept neither announces boosters nor creates ghosts.
     */
    private var known = false

    /**
     * Unknown types fall back to the clock id; colorByType matches the same strings with a grey
     * fallback.
     */
    private fun iconIdFor(type: String): String = when (type) {
        "bucket" -> "minecraft:bucket"
        "fishing" -> "minecraft:fishing_rod"
        "experience" -> "minecraft:experience_bottle"
        "iv" -> "minecraft:amethyst_shard"
        "bait" -> "minecraft:string"
        "type" -> "minecraft:blaze_powder"
        "catch" -> "minecraft:ender_pearl"
        "shiny" -> "minecraft:nether_star"
        "snack" -> "minecraft:cookie"
        "hiddenability" -> "minecraft:enchanted_book"
        else -> "minecraft:clock"
    }

    private fun colorByType(type: String): Int = when (type) {
        "shiny" -> 0xFF8FD8
        "catch" -> 0xFF6F5E
        "type" -> 0xFF8A4D
        "iv" -> 0xFFE066
        "hiddenability" -> 0xB88CFF
        "bucket" -> 0xFFD35A
        "fishing" -> 0x5ED2E8
        "snack" -> 0xFFB066
        "experience" -> 0x62B6FF
        "bait" -> 0x8CE08C
        else -> 0xB0B8C4
    }

    @JvmStatic fun accept(root: JsonObject) {
        val now = System.currentTimeMillis()
        // Previous items by key, used both to keep firstSeen and to find which boosters are new.
        val prevByKey = items.associateBy { it.key }
        // A missing items array yields an empty list, so every current item becomes a ghost;
        // target, queued and by are optional, the other fields are read unconditionally.
        val newList = root.getAsJsonArray("items")?.map { it.asJsonObject }?.map { o ->
            val type = o.get("type").asString
            val personal = o.get("personal").asBoolean
            val target = o.get("target")?.asString ?: ""
            // Example: a personal shiny booster with no target gets key shiny|true| .
            val key = "$type|$personal|$target"
            Item(key, type, o.get("name").asString, personal, o.get("mult").asDouble, target,
                o.get("total").asLong, o.get("queued")?.asInt ?: 0, o.get("by")?.asString ?: "",
                o.get("left").asLong, now, prevByKey[key]?.firstSeen ?: now)
        } ?: emptyList()
        val newByKey = newList.associateBy { it.key }
        // New keys are announced as started, and keys that disappeared become ghosts.
        if (known) {
            newList.forEach { if (prevByKey[it.key] == null) promote(it, true) }
            items.forEach { old ->
                if (newByKey[old.key] == null) {
                    ghosts.add(Ghost(old, now))
                    // Об окончании сообщаем, только если бустер и так почти истёк.
                    if (old.remaining(now) < 4_000) promote(old, false)
                }
            }
        }
        items = newList
        known = true
    }

    /** started=true — бустер только что включён (сколько всего работает), иначе —
     *  закончился (уведомление о том, что можно взять ещё). */
    private fun promote(it: Item, started: Boolean) {
        val kind = if (it.personal) "Личный бустер" else "Глобальный бустер"
        val head = "${it.name}${if (it.target.isNotBlank()) " · ${it.target}" else ""} x${formatMult(it.mult)}"
        val icon = iconIdFor(it.type)
        if (started) {
            HudBanner.show("booster:${it.key}", colorByType(it.type),
                "$kind включён", head, "Действует ${formatDuration(it.left)}", icon, HudBanner.Sound.SPECIAL)
        } else {
            HudBanner.show("booster-end:${it.key}", 0x9AA3B2,
                "Бустер закончился", head, "Следующий можно взять в меню Esc", icon, HudBanner.Sound.INFO)
        }
    }

    /** Сбрасывает список и призраки; следующий accept ничего не объявляет. */
    @JvmStatic fun clear() {
        items = emptyList()
        ghosts.clear()
        known = false
    }

    /**
     * Whole values drop decimals (2.0 gives 2); others get two decimals with a dot in any locale
     * (1.5 gives 1.50).
     */
    private fun formatMult(v: Double): String =
        if (v == Math.rint(v)) v.toLong().toString() else "%.2f".format(Locale.US, v)

    /**
     * Truncates to whole seconds: 3725000 ms gives 1:02:05, 65000 ms gives 01:05.
     */
    private fun formatDuration(ms: Long): String {
        val s = ms / 1000
        val h = s / 3600; val m = (s % 3600) / 60; val sec = s % 60
        return if (h > 0) "%d:%02d:%02d".format(h, m, sec) else "%02d:%02d".format(m, sec)
    }

    /**
     * Alpha is clamped to 0..1 and scaled into the top byte, so 0.5 puts 127 there above the
     * 24-bit RGB.
     */
    private fun argb(a: Float, rgb: Int): Int =
        (((a.coerceIn(0f, 1f) * 255).toInt()) shl 24) or (rgb and 0xFFFFFF)

    /**
     * t = 0.5 maps to 0.875, so most of the motion happens early.
     */
    private fun easeOutCubic(t: Float): Float { val x = 1f - t.coerceIn(0f, 1f); return 1f - x * x * x }

    @JvmStatic fun render(ctx: class_332) {
        val mc = class_310.method_1551()
        if (mc.field_1690.field_1842 || mc.field_1724 == null) return
        val now = System.currentTimeMillis()
        // Pruning runs only on frames past the early return.
        ghosts.removeAll { now - it.removedAt > GHOST_MS }
        if (items.isEmpty() && ghosts.isEmpty()) return
        val tr = mc.field_1772
        val cardW = 148; val cardH = 27; val gap = 3; val x = 4; var y = 24

        for (it in items.take(MAX_VISIBLE)) {
            // Stays at 1 once SLIDE_MS has passed since firstSeen, which accept preserves for
            // known keys.
            val island = easeOutCubic((now - it.firstSeen) / SLIDE_MS.toFloat())
            drawCard(ctx, tr, it, x, y, cardW, cardH, alpha = 1f, slide = island, now = now)
            y += cardH + gap
        }
        // At most two ghosts are drawn, each fading to alpha 0 while sliding back to 0.4.
        ghosts.take(2).forEach { g ->
            val t = ((now - g.removedAt) / GHOST_MS.toFloat()).coerceIn(0f, 1f)
            drawCard(ctx, tr, g.item, x, y, cardW, cardH, alpha = 1f - t, slide = 1f - t * 0.6f, now = now)
            // A ghost's slot shrinks with its fade so cards below close up: halfway through it
            // advances y by 15 instead of 30.
            y += ((cardH + gap) * (1f - t)).toInt()
        }
        // Counts only items beyond MAX_VISIBLE; ghosts are not included.
        if (items.size > MAX_VISIBLE) {
            ctx.method_25303(tr, "+${items.size - MAX_VISIBLE} ещё", x + 4, y + 1, 0xFF9AA3B2.toInt())
        }
    }

    private fun drawCard(ctx: class_332, tr: class_327, item: Item, x: Int, y: Int, w: Int, h: Int,
        alpha: Float, slide: Float, now: Long) {
        val rem = item.remaining(now)
        val frac = (rem.toFloat() / item.total).coerceIn(0f, 1f)
        val urgent = rem < 60_000
        // Under ten seconds the stripe and timer pulse between 0.55 and 1 alpha.
        val blink = if (rem < 10_000) 0.55f + 0.45f * abs(sin(now / 160.0)).toFloat() else 1f
        val accent = if (urgent) 0xFF6B6B else colorByType(item.type)
        // Slide 0 shifts the card left by w + 8, 156 pixels here, fully off screen; slide 1 leaves
        // it in place.
        val slideOff = -((1f - slide.coerceIn(0f, 1f)) * (w + 8)).toInt()

        // Alpha reaches full at slide 0.32, so a sliding card is opaque for most of its travel.
        val a = alpha * min(1f, 0.2f + slide * 2.5f)
        val sx = x + slideOff
        // The key hash offsets the phase so different cards do not glow in unison.
        val pulse = 0.5f + 0.5f * sin(now / 520.0 + item.key.hashCode()).toFloat()

        // Matched by the method_22909 at the end of drawCard; the inner pairs for the icon and
        // scope text close before it, leaving the stack balanced per card.
        ctx.method_51448().method_22903()
        ctx.method_51448().method_46416(0f, 0f, 200f)

        ctx.method_25294(sx - 1, y + 2, sx + w + 1, y + h - 2, argb(a * (0.10f + 0.08f * pulse), accent))
        ctx.method_25294(sx, y, sx + w, y + h, argb(0.9f * a, 0x0B0F14))
        ctx.method_25294(sx, y, sx + 2, y + h, argb(a * blink, accent))
        ctx.method_25296(sx + 2, y, sx + w, y + h / 2, argb(0.16f * a, accent), argb(0f, accent))
        ctx.method_25294(sx + w - 1, y, sx + w, y + h, argb(0.35f * a, accent))
        ctx.method_25294(sx, y, sx + w, y + 1, argb(0.35f * a, accent))
        ctx.method_25294(sx, y + h - 1, sx + w, y + h, argb(0.35f * a, accent))

        val iconBox = h - 10
        ctx.method_25294(sx + 5, y + 5, sx + 23, y + h - 5, argb(0.85f * a, 0x141A22))
        ctx.method_49601(sx + 5, y + 5, 18, iconBox, argb(0.7f * a, accent))

        if (!item.stack.method_7960()) {
            ctx.method_51448().method_22903()
            ctx.method_51448().method_46416(sx + 6f, y + 6f, 10f)
            ctx.method_51427(item.stack, 0, 0)
            ctx.method_51448().method_22909()
        }

        val textX = sx + 28
        val header = "${item.name}${if (item.target.isNotBlank()) " · ${item.target}" else ""}"
        val mult = "x${formatMult(item.mult)}"
        val multW = tr.method_1727(mult)
        // Room left after the icon column, the multiplier and an 8-pixel gap: with a 12-pixel
        // multiplier this is 98.
        val nameMax = w - 30 - multW - 8
        ctx.method_51433(tr, tr.method_27523(header, nameMax), textX, y + 5, argb(a, 0xFFFFFF), true)
        ctx.method_51433(tr, mult, sx + w - 5 - multW, y + 5, argb(a, accent), true)

        ctx.method_51448().method_22903()
        ctx.method_51448().method_46416(textX.toFloat(), (y + 15).toFloat(), 0f)
        // The scope line is scaled to 0.8, so its 78 width limit covers about 62 screen pixels.
        ctx.method_51448().method_22905(0.8f, 0.8f, 1f)
        val scope = "${if (item.personal) "Личный" else "Глобальный"}${if (item.queued > 0) " · +${item.queued} в очереди" else ""}"
        ctx.method_51433(tr, tr.method_27523(scope, 78), 0, 0, argb(0.8f * a, 0xAAB4C4), false)
        ctx.method_51448().method_22909()

        val timer = formatDuration(rem)
        ctx.method_51433(tr, timer, sx + w - 5 - tr.method_1727(timer), y + 14,
            argb(a * blink, if (urgent) 0xFFB0A8 else 0xE8EDF5), true)

        val barX0 = sx + 4; val barY = y + h - 4; val barW = w - 8
        ctx.method_25294(barX0, barY, barX0 + barW, barY + 1, argb(0.14f * a, 0xFFFFFF))
        // With barW 140 and frac 0.25 the fill is 35 pixels; the white tip is drawn only when more
        // than one pixel is filled.
        val fillW = (barW * frac).toInt()
        ctx.method_25294(barX0, barY, barX0 + fillW, barY + 1, argb(0.9f * a, accent))
        if (fillW > 1) ctx.method_25294(barX0 + fillW - 2, barY, barX0 + fillW, barY + 1, argb(a, 0xFFFFFF))
        ctx.method_51448().method_22909()
    }

    private const val SLIDE_MS = 420L
    private const val MAX_VISIBLE = 5
}
