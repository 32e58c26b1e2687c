/*
 * Holds the latest list of game bars sent by the server and draws each one as a styled plate every
 * frame. accept turns an "ev.hud" JSON payload into Bar objects and records when it arrived, or
 * passes "ev.banner" fields to HudBanner.show; clear resets that state. render reads the shared
 * bars and receivedAt, draws nothing when client.field_1724 is null, field_1842 is set or the data
 * is older than STALE_MS, then stacks plates downward from HudBanner.getBottom(). Each plate picks
 * a Look from its game key, and plate and its shape helpers draw the background before the text
 * and optional progress bar go on top.
 */
package net.valdator.hud.client.hud

import com.google.gson.JsonObject
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332

/**
 * In-game HUD plates for the ValdaTor minigames, drawn with plain fills.
 *
 * Each known game gets its own plate style:
 *
 *  - bunker  → dark slab, hazard stripes top and bottom, corner rivets and a status light
 *  - hitler  → dark panel with a double border and corner rivets
 *  - spy     → dark panel, faint scanlines, corner brackets and a status light
 *  - who     → dark panel with an accent cap and a PokéBall on each side
 *  - alias   → offset shadow, accent top bar and coloured dots at both ends
 *  - mafia   → dark panel, side rail, thin lines and diamond ornaments
 *
 * Any other game falls back to a neutral plate tinted with the bar colour. Plates are centred
 * horizontally and stacked below the banner in the order received; bars not refreshed within
 * [STALE_MS] are dropped.
 */
object GameHud {

    /**
     * Parsed form of one JSON bar; percent is a 0–1 fraction that is only clamped when drawn, and
     * progress asks for a fill bar under the text.
     */
    private class Bar(val game: String, val text: String, val color: String, val percent: Float, val progress: Boolean)

    /**
     * Always replaced as a whole list rather than changed in place, so render walks a list that
     * accept does not alter underneath it.
     */
    private var bars: List<Bar> = emptyList()
    private var receivedAt = 0L
    /**
     * A bar received at t=10000 still draws at t=14000 and is dropped on the first frame after
     * that.
     */
    private const val STALE_MS = 4000L

    /** ev.hud replaces the bar list; ev.banner shows a banner. */
    @JvmStatic
    fun accept(kind: String, root: com.google.gson.JsonObject) {
        when (kind) {
            "ev.hud" -> {
                // A missing "bars" array gives an empty list. Missing fields default to empty
                // strings, percent 1 and progress false, so a bar with no percent never shows a
                // progress bar.
                bars = root.get("bars")?.asJsonArray?.map {
                    val o = it.asJsonObject
                    Bar(o.get("game")?.asString ?: "", o.get("text")?.asString ?: "",
                        o.get("color")?.asString ?: "", o.get("percent")?.asFloat ?: 1f,
                        o.get("progress")?.asBoolean ?: false)
                } ?: emptyList()
                // Stamped even when the list is empty, because render measures STALE_MS from this
                // moment.
                receivedAt = System.currentTimeMillis()
            }
            "ev.banner" -> HudBanner.show(
                root.get("key")?.asString ?: "game",
                root.get("accent")?.asInt ?: 0xD9A441,
                root.get("title")?.asString ?: "",
                root.get("sub")?.asString ?: "",
                "",
                "",
                HudBanner.Sound.INFO,
            )
        }
    }

    @JvmStatic
    fun clear() {
        // With the list empty, render returns at its first check until the next ev.hud arrives.
        bars = emptyList()
        receivedAt = 0L
    }

    /**
     * Unknown or empty colour names fall back to the pale 0xE8EDF5, which tints fallback plates.
     */
    private fun rgb(color: String): Int = when (color) {
        "RED" -> 0xFF5964
        "PINK" -> 0xFF6FB5
        "YELLOW" -> 0xFFC857
        "BLUE" -> 0x5AA9FF
        "PURPLE" -> 0xB07CFF
        "GREEN" -> 0x5FE3A1
        else -> 0xE8EDF5
    }

    /**
     * Alpha is clamped to 0..1 and scaled into the top byte; argb(0.45f, 0) gives 0.45*255 =
     * 114.75, truncated to 114, so 0x72000000.
     */
    private fun argb(alpha: Float, rgb: Int): Int = ((alpha.coerceIn(0f, 1f) * 255).toInt() shl 24) or (rgb and 0xFFFFFF)

    /**
     * padding is added on each side of the text width and also sets how far the progress track is
     * inset.
     */
    private class Look(val panel: Int, val frame: Int, val accent: Int, val accent2: Int, val text: Int, val padding: Int)

    /**
     * Visual identity per game. Unknown games get a neutral panel whose frame and accents use the
     * bar colour.
     */
    private fun look(game: String, fallbackColor: String): Look = when (game) {
        "bunker" -> Look(0x101712, 0x4F6455, 0xF2C200, 0x59E08A, 0xDDE8DF, 18)
        "hitler" -> Look(0x221810, 0xC9A24D, 0xC9A24D, 0xE2D3A8, 0xF3E9CF, 18)
        "spy" -> Look(0x071B25, 0x2FD4E5, 0x2FD4E5, 0xFF5964, 0xDDF6FA, 22)
        "who" -> Look(0x1A0A10, 0xEF3B4D, 0xFFD84A, 0xEF3B4D, 0xFFFFFF, 26)
        "alias" -> Look(0x55197A, 0xFF7BD5, 0xFFD84A, 0xFF5CAD, 0xFFFFFF, 18)
        "mafia" -> Look(0x0D0B0E, 0xE7DFCB, 0xD7263D, 0xE7DFCB, 0xF1EADB, 16)
        else -> {
            // Frame and both accents share the bar colour, so unknown games differ only by that
            // tint.
            val c = rgb(fallbackColor)
            Look(0x0B0F14, c, c, c, 0xFFFFFF, 12)
        }
    }

    @JvmStatic
    fun render(context: class_332) {
        // The empty check comes first, so the stale timer only matters while bars exist.
        if (bars.isEmpty()) return
        val client = class_310.method_1551()
        if (client.field_1724 == null) return
        if (client.field_1690.field_1842) return
        // Clearing the list here makes later frames exit at the first check instead of testing the
        // clock again.
        if (System.currentTimeMillis() - receivedAt > STALE_MS) {
            bars = emptyList()
            return
        }

        val tr: class_327 = client.field_1772
        // This width is what plates are centred against.
        val sw = context.method_51421()
        // Start below the banner so a score keeps showing while it plays.
        var y = kotlin.math.max(6, HudBanner.bottom + 4)

        for (bar in bars) {
            // Blank bars are skipped and take no vertical space, since y only advances after a
            // plate is drawn.
            if (bar.text.isBlank()) continue
            val look = look(bar.game, bar.color)
            // Plate width follows the text width, with a 140px minimum.
            val textWidth = tr.method_1727(bar.text)
            // Text 100px wide with padding 18 gives max(140, 136) = 140; text 200px wide gives
            // 236.
            val width = kotlin.math.max(140, textWidth + look.padding * 2)
            // A percent of 0.999 or more counts as complete, so a finished bar draws as a plain
            // 24px plate.
            val progress = bar.progress && bar.percent < 0.999f
            // Taller plate when a progress bar is drawn.
            val height = if (progress) 28 else 24
            // Integer division rounds down an odd gap: sw 427 and width 140 give x = 143.
            val x = (sw - width) / 2

            plate(context, bar.game, look, x, y, width, height)

            // Text is centred inside the plate, 8px below its top edge; the last argument is false
            // only for alias plates.
            context.method_51433(tr, bar.text, x + (width - textWidth) / 2, y + 8, argb(1f, look.text), bar.game != "alias")

            if (progress) {
                // The track is inset by half the padding on each side and sits 4–6px above the
                // plate bottom: width 140 with padding 18 gives a 122px track starting at x+9.
                val barW = width - look.padding
                val fx = x + look.padding / 2
                context.method_25294(fx, y + height - 6, fx + barW, y + height - 4, argb(0.45f, 0))
                // percent is clamped to 0..1 here, so 0.5 on a 122px track fills 61px and
                // out-of-range values cannot overrun it.
                val fill = (barW * kotlin.math.min(1f, kotlin.math.max(0f, bar.percent))).toInt()
                context.method_25294(fx, y + height - 6, fx + fill, y + height - 4, argb(1f, look.accent))
            }
            y += height + 5
        }
    }

    /** Draws the game-specific plate background with its top-left corner at [x], [y]. */
    private fun plate(c: class_332, game: String, k: Look, x: Int, y: Int, w: Int, h: Int) {
        // The same game key chose the Look in render, so each branch assumes that Look's colours.
        when (game) {
            "bunker" -> {
                c.method_25294(x, y, x + w, y + h, argb(0.94f, k.panel))
                c.method_49601(x, y, w, h, argb(0.67f, k.frame))
                hazard(c, x, y, w, 3, k.accent)
                hazard(c, x, y + h - 3, w, 3, k.accent)
                // The four rivets sit just inside the hazard stripes, 3px from the left edge and
                // 5px from the right.
                listOf(x + 3 to y + 6, x + w - 5 to y + 6, x + 3 to y + h - 8, x + w - 5 to y + h - 8).forEach { (px, py) ->
                    c.method_25294(px, py, px + 2, py + 2, argb(1f, 0x8FA394)) // rivet
                }
                // Status light at the left edge.
                c.method_25294(x + 8, y + h / 2 - 1, x + 11, y + h / 2 + 2, argb(1f, k.accent2))
            }
            "hitler" -> {
                c.method_25294(x, y, x + w, y + h, argb(0.95f, k.panel))
                c.method_49601(x, y, w, h, argb(0.85f, k.frame))
                // Double border.
                c.method_49601(x + 2, y + 2, w - 4, h - 4, argb(0.4f, k.frame))
                listOf(x + 4 to y + 4, x + w - 7 to y + 4, x + 4 to y + h - 7, x + w - 7 to y + h - 7).forEach { (cx, cy) ->
                    c.method_25294(cx, cy, cx + 3, cy + 3, argb(1f, k.accent2)) // corner rivet
                }
            }
            "spy" -> {
                c.method_25294(x, y, x + w, y + h, argb(0.92f, k.panel))
                var ly = y + 2
                // One 1px line every 4px, starting 2px below the top, at 7% alpha.
                while (ly < y + h) {
                    c.method_25294(x, ly, x + w, ly + 1, argb(0.07f, 0x2FD4E5)) // scanlines
                    ly += 4
                }
                // Each corner passes signs that point inward, so both arms of every bracket run
                // along the plate's edges.
                bracket(c, x, y, +1, +1, k.accent)
                bracket(c, x + w, y, -1, +1, k.accent)
                bracket(c, x, y + h, +1, -1, k.accent)
                bracket(c, x + w, y + h, -1, -1, k.accent)
                // Status light at the left edge.
                c.method_25294(x + 8, y + h / 2 - 1, x + 11, y + h / 2 + 2, argb(1f, k.accent2))
            }
            "who" -> {
                c.method_25294(x, y, x + w, y + h, argb(0.94f, k.panel))
                c.method_25294(x, y, x + w, y + 2, argb(1f, k.accent)) // accent cap
                c.method_49601(x, y, w, h, argb(0.8f, k.frame))
                // The ball shape is 14px square, so with h = 24 this puts its top at y+5; x+w-20
                // leaves the same 6px margin on the right as on the left.
                val by = y + (h - 14) / 2
                pokeBall(c, x + 6, by)
                pokeBall(c, x + w - 20, by)
            }
            "alias" -> {
                // Offset shadow, body, accent top bar.
                c.method_25294(x + 3, y + 3, x + w + 3, y + h + 3, argb(1f, k.accent2))
                c.method_25294(x, y, x + w, y + h, argb(1f, k.panel))
                c.method_49601(x, y, w, h, argb(1f, 0x2B1260))
                c.method_25294(x + 1, y + 1, x + w - 1, y + 4, argb(1f, k.accent))
                // Zig-zag rows of coloured dots at both ends.
                val rainbow = intArrayOf(0xFFD84A, 0xFF5CAD, 0x4EE1FF, 0xFFFFFF)
                // Dots are 2px squares every 3px, and p%2*3 lifts every other dot by 3px. The
                // right-hand row uses (p+1)%2 to start on the opposite step and shifts the colours
                // by 2.
                for (p in 0 until 5) c.method_25294(x + 5 + p * 3, y + h - 6 - p % 2 * 3, x + 7 + p * 3, y + h - 4 - p % 2 * 3, argb(1f, rainbow[p % rainbow.size]))
                for (p in 0 until 5) c.method_25294(x + w - 20 + p * 3, y + h - 6 - (p + 1) % 2 * 3, x + w - 18 + p * 3, y + h - 4 - (p + 1) % 2 * 3, argb(1f, rainbow[(p + 2) % rainbow.size]))
            }
            "mafia" -> {
                c.method_25294(x, y, x + w, y + h, argb(0.93f, k.panel))
                c.method_25294(x, y, x + 4, y + h, argb(1f, k.accent)) // crimson rail
                c.method_25294(x + 7, y + 3, x + w - 3, y + 4, argb(0.35f, k.frame))
                c.method_25294(x + 7, y + h - 4, x + w - 3, y + h - 3, argb(0.35f, k.frame))
                // Diamond ornaments at both ends.
                diamond(c, x + 12, y + h / 2, argb(1f, k.accent))
                diamond(c, x + w - 8, y + h / 2, argb(1f, k.accent))
            }
            else -> {
                c.method_25294(x, y, x + w, y + h, argb(0.88f, k.panel))
                c.method_25294(x, y, x + w, y + 2, argb(1f, k.accent))
                c.method_49601(x, y, w, h, argb(0.35f, k.accent))
            }
        }
    }

    /**
     * Four rectangles centred on (cx, cy), sized 1×7, 3×5, 5×3 and 7×1, stack into a diamond 7px
     * across.
     */
    private fun diamond(c: class_332, cx: Int, cy: Int, color: Int) {
        c.method_25294(cx, cy - 3, cx + 1, cy + 4, color)
        c.method_25294(cx - 1, cy - 2, cx + 2, cy + 3, color)
        c.method_25294(cx - 2, cy - 1, cx + 3, cy + 2, color)
        c.method_25294(cx - 3, cy, cx + 4, cy + 1, color)
    }

    /**
     * A dark base strip comes first, then 5px colour stripes every 10px; minOf clips the last
     * stripe at x+w.
     */
    private fun hazard(c: class_332, x: Int, y: Int, w: Int, h: Int, color: Int) {
        c.method_25294(x, y, x + w, y + h, argb(0.85f, 0))
        var sx = x
        while (sx < x + w) {
            c.method_25294(sx, y, minOf(sx + 5, x + w), y + h, argb(0.85f, color))
            sx += 10
        }
    }

    /**
     * Draws a 14px square shape: a red upper half, a dark band at rows 6–7, a white lower half and
     * a dark ring with a white centre.
     */
    private fun pokeBall(c: class_332, x: Int, y: Int) {
        c.method_25294(x + 3, y, x + 11, y + 1, argb(1f, 0xEF3B4D))
        c.method_25294(x + 1, y + 1, x + 13, y + 6, argb(1f, 0xEF3B4D))
        c.method_25294(x, y + 6, x + 14, y + 8, argb(1f, 0x111111))
        c.method_25294(x + 1, y + 8, x + 13, y + 13, argb(1f, 0xFFFFFF))
        c.method_25294(x + 3, y + 13, x + 11, y + 14, argb(1f, 0xFFFFFF))
        c.method_25294(x + 5, y + 5, x + 9, y + 9, argb(1f, 0x111111))
        c.method_25294(x + 6, y + 6, x + 8, y + 8, argb(1f, 0xFFFFFF))
    }

    /** Corner bracket growing right (dx=+1) or left (dx=-1), down (dy=+1) or up (dy=-1). */
    private fun bracket(c: class_332, x: Int, y: Int, dx: Int, dy: Int, color: Int) {
        val len = 7
        val col = argb(1f, color)
        // minOf and maxOf order the corners so negative dx or dy still give a valid span. For x+w
        // with dx = -1, the 1px horizontal arm spans x+w-7 to x+w, and the next line draws the 7px
        // vertical arm.
        c.method_25294(minOf(x, x + dx * len), minOf(y, y + dy), maxOf(x, x + dx * len), maxOf(y, y + dy), col)
        c.method_25294(minOf(x, x + dx), minOf(y, y + dy * len), maxOf(x, x + dx), maxOf(y, y + dy * len), col)
    }

}
