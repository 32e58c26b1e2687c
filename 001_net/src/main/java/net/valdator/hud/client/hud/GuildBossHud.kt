/*
 * Decodes version-1 JSON packets, read from UTF-8 bytes, into guild boss event data and draws a
 * scaled panel at the right edge of the screen. accept routes each packet by its "t" kind. "gone"
 * resets everything, kinds starting with "royale" go to RoyaleHud, "screen" fills
 * GuildBossInfoState, "banner" shows a HudBanner, and "state" replaces the private snapshot.
 * render draws that snapshot only while active() holds: the snapshot is under five seconds old,
 * the player's dimension string matches, the player is within the radius, and no Cobblemon battle
 * is running.
 */
package net.valdator.hud.client.hud

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.cobblemon.mod.common.client.CobblemonClient
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import net.valdator.hud.client.expedition.expPokemonName
import net.valdator.hud.client.plus.GuildBossInfo
import net.valdator.hud.client.plus.GuildBossInfoState
import net.valdator.hud.client.plus.GuildBossTop
import net.minecraft.class_310
import net.minecraft.class_332
import java.util.Locale

/**
 * Compact right-edge HUD for the guild boss event.
 */
object GuildBossHud {

    /**
     * Latest snapshot from a "state" packet, replaced whole on each one; null means there is
     * nothing to draw.
     */
    private var state: State? = null

    /** State older than this is not shown. */
    private const val STALE_MS = 5000L

    /** True once a packet other than "gone" arrives. */
    var moduleReady by mutableStateOf(false)
        private set

    @JvmStatic
    fun accept(bytes: ByteArray) {
        // Any parse failure (bad JSON, a non-object root, a wrong field type) is swallowed.
        // Earlier state is then kept, though moduleReady may already have been set true.
        try {
            val root = JsonParser.parseString(String(bytes, Charsets.UTF_8)).asJsonObject
            // Packets with no "v" or with another version are dropped before anything changes.
            if (root.get("v")?.asInt != 1) return
            val kind = root.get("t")?.asString
            if (kind == "gone") {
                moduleReady = false
                state = null
                RoyaleHud.clear()
                return
            }
            // Every kind other than "gone", including an unknown or missing "t", marks the module
            // ready.
            moduleReady = true
            // Every kind with this prefix is handed on with the whole parsed root.
            if (kind?.startsWith("royale") == true) {
                RoyaleHud.accept(kind, root)
                return
            }
            // "hello" only sets moduleReady. Unknown kinds fall through with no further effect.
            when (kind) {
                "hello" -> Unit
                "off" -> state = null
                "screen" -> screen(root)
                "banner" -> banner(root)
                "state" -> state = parse(root)
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Missing or JSON-null fields become an empty string or 0.0, so callers never see null. Counts
     * arrive as doubles and are truncated by toInt or toLong at the call sites.
     */
    private fun str(r: JsonObject, k: String): String = r.get(k)?.takeIf { !it.isJsonNull }?.asString ?: ""
    private fun num(r: JsonObject, k: String): Double = r.get(k)?.takeIf { !it.isJsonNull }?.asDouble ?: 0.0

    /**
     * A missing "guilds" array gives no rows. hp is clamped to 0..1, so the bar never overflows.
     * radius is raised to at least 16, so a missing radius still gives a 16-unit zone. receivedAt
     * uses local time, which active() checks for staleness.
     */
    private fun parse(root: JsonObject): State {
        val rows = root.getAsJsonArray("guilds")?.map {
            val r = it.asJsonObject
            Row(
                str(r, "id"),
                str(r, "name"),
                num(r, "inZone").toInt(),
                r.get("eligible")?.asBoolean ?: false,
                num(r, "damage").toLong(),
                num(r, "pct"),
            )
        }.orEmpty()
        return State(
            phase = str(root, "phase"),
            boss = str(root, "boss"),
            level = num(root, "level").toInt(),
            hp = num(root, "hp").coerceIn(0.0, 1.0),
            left = num(root, "left").toLong(),
            needGuilds = num(root, "needGuilds").toInt(),
            needPlayers = num(root, "needPlayers").toInt(),
            eligible = num(root, "eligible").toInt(),
            you = str(root, "you"),
            rows = rows,
            receivedAt = System.currentTimeMillis(),
            x = num(root, "x"),
            y = num(root, "y"),
            z = num(root, "z"),
            dim = str(root, "dim"),
            radius = num(root, "radius").coerceAtLeast(16.0),
        )
    }

    private fun screen(root: JsonObject) {
        // Unlike num, this returns null when a coordinate is absent, so a missing coordinate is
        // distinct from 0.
        fun opt(k: String): Int? = root.get(k)?.takeIf { !it.isJsonNull }?.asInt
        GuildBossInfoState.info = GuildBossInfo(
            str(root, "phase"),
            num(root, "left").toLong(),
            num(root, "needGuilds").toInt(),
            num(root, "needPlayers").toInt(),
            num(root, "zone").toInt(),
            num(root, "gatherMinutes").toInt(),
            num(root, "fightMinutes").toInt(),
            num(root, "level").toInt(),
            root.get("inGuild")?.asBoolean ?: false,
            str(root, "boss"),
            opt("x"), opt("y"), opt("z"),
            root.getAsJsonArray("top")?.map {
                val r = it.asJsonObject
                GuildBossTop(str(r, "name"), num(r, "kills").toInt())
            }.orEmpty(),
            System.currentTimeMillis(),
            num(root, "hp").coerceIn(0.0, 1.0),
            num(root, "hpMax").toLong(),
        )
    }

    /**
     * The subtitle joins the species display name and "subtitle" with " · " and drops blank parts.
     * With no species it is just the subtitle, and the icon falls back to a nether star. The color
     * is masked to 24 bits, so any alpha bits sent are dropped.
     */
    private fun banner(root: JsonObject) {
        val species = str(root, "species")
        val name = if (species.isBlank()) "" else expPokemonName(species)
        val sub = listOf(name, str(root, "subtitle")).filter { it.isNotBlank() }.joinToString(" · ")
        HudBanner.show(
            "guildboss:" + str(root, "title"),
            (num(root, "color").toInt()) and 0xFFFFFF,
            str(root, "title"),
            sub,
            "",
            if (species.isBlank()) "minecraft:nether_star" else "cobblemon:$species",
            HudBanner.Sound.SPECIAL,
        )
    }

    @JvmStatic
    fun clear() {
        state = null
        moduleReady = false
        RoyaleHud.clear()
        GuildBossInfoState.info = null
    }

    /**
     * Any Throwable while reading the battle counts as not being in battle.
     */
    private fun inBattle(): Boolean = try {
        CobblemonClient.battle != null
    } catch (_: Throwable) {
        false
    }

    @JvmStatic
    fun active(): Boolean {
        val s = state ?: return false
        // For example, a snapshot received at 1000 ms stops showing at 6000 ms unless a newer one
        // replaces it.
        if (System.currentTimeMillis() - s.receivedAt >= STALE_MS) return false
        val client = class_310.method_1551()
        val player = client.field_1724 ?: return false
        if (player.method_37908().method_27983().method_29177().toString() != s.dim) return false
        val dx = player.method_23317() - s.x
        val dy = player.method_23318() - s.y
        val dz = player.method_23321() - s.z
        // Compares squared distances, so no square root is needed. With radius 16, offsets (10, 0,
        // 13) give 269 > 256, so the panel is hidden.
        if (dx * dx + dy * dy + dz * dz > s.radius * s.radius) return false
        return !inBattle()
    }

    /**
     * Alpha is clamped and packed into the top byte. For example, col(0.88f, 0x0B0F14) gives 224 =
     * 0xE0, so the result is 0xE00B0F14.
     */
    private fun col(alpha: Float, rgb: Int): Int =
        (alpha.coerceIn(0f, 1f) * 255).toInt() shl 24 or (rgb and 0xFFFFFF)

    /**
     * For example, 125 seconds gives "2:05".
     */
    private fun clock(seconds: Long): String = "%d:%02d".format(seconds / 60, seconds % 60)
    private fun number(value: Long): String =
        "%,d".format(Locale.US, value).replace(',', ' ')

    /** Right edge, vertically centered. Only matters during a boss event. */
    @JvmStatic
    fun render(ctx: class_332) {
        val client = class_310.method_1551()
        if (client.field_1690.field_1842 || client.field_1724 == null) return
        if (!active()) return
        val s = state ?: return
        val font = client.field_1772

        val fight = s.phase == "FIGHT"
        val accent = if (fight) 0xFF6B6B else 0xFFB84D // red during the fight, gold while gathering
        // The row whose id equals "you". When it is null, the player's guild lines are left out.
        val mine = s.rows.firstOrNull { it.id == s.you }

        // Detail lines with their colors.
        val lines = ArrayList<Pair<String, Int>>()
        if (fight) {
            if (mine != null) lines.add("Урон вашей гильдии: %.1f%%".format(Locale.US, mine.pct) to 0xFFD166)
            // maxOf keeps the request at least one. For example, needPlayers 5 with inZone 3 asks
            // for 2 more.
            if (mine != null && !mine.eligible) lines.add("Нужно ещё ${maxOf(1, s.needPlayers - mine.inZone)} из вашей гильдии рядом" to 0xFF6B6B)
        } else {
            // Turns green once enough guilds qualify, gold before that.
            lines.add("Гильдий собралось: ${s.eligible} из ${s.needGuilds}" to if (s.eligible >= s.needGuilds) 0x77E68A else 0xFFB84D)
            if (mine != null) lines.add("Из вашей гильдии рядом: ${mine.inZone} из ${s.needPlayers}" to if (mine.eligible) 0x77E68A else 0xFF6B6B)
        }

        val head = "${expPokemonName(s.boss)}  ур. ${s.level}"
        val tail = clock(s.left)
        // Size to the longest line.
        val textW = maxOf(
            font.method_1727(head) + font.method_1727(tail) + 12,
            lines.maxOfOrNull { font.method_1727(it.first) } ?: 0,
        )
        // Adds padding and clamps to 150..240, so a textW of 100 gives 118, raised to 150.
        val w = (textW + 18).coerceIn(150, 240)
        // Header, HP bar and phase row, detail rows, then a small margin.
        val h = 46 + lines.size * 11 + 6
        val (sw, sh) = ctx.method_51421() to ctx.method_51443()

        // Scale with the screen size, within limits.
        val scale = minOf(sh * 0.30f / h, sw * 0.20f / w).coerceIn(0.75f, 1.5f)
        // Uses the scaled width, so the panel's right edge sits 6 pixels from the screen edge.
        val x = sw - (w * scale) - 6f
        val y = (sh - h * scale) / 2f

        val m = ctx.method_51448()
        m.method_22903()
        m.method_46416(x, y, 50f)
        m.method_22905(scale, scale, 1f)

        // Everything from here on is drawn in panel-local coordinates, starting at 0,0 with size w
        // by h before scaling.
        ctx.method_25294(0, 0, w, h, col(0.88f, 0x0B0F14))
        ctx.method_25294(0, 0, 2, h, col(1f, accent))
        ctx.method_49601(0, 0, w, h, col(0.35f, accent))

        ctx.method_51433(font, head, 8, 6, col(1f, 0xFFFFFF), true)
        ctx.method_51433(font, tail, w - 6 - font.method_1727(tail), 6, col(1f, accent), true)

        // Boss HP bar.
        val bx0 = 8
        val bw = w - 16
        ctx.method_25294(bx0, 20, bx0 + bw, 28, col(0.40f, 0x000000))
        // The fill width is bw times hp, truncated. For example, bw 134 and hp 0.35 give 46. The
        // color is green above 0.5, gold above 0.2, otherwise red.
        ctx.method_25294(bx0, 20, bx0 + (bw * s.hp).toInt(), 28,
            col(0.95f, if (s.hp > 0.5) 0x77E68A else if (s.hp > 0.2) 0xFFB84D else 0xFF6B6B))
        ctx.method_49601(bx0 - 1, 19, bw + 2, 10, col(0.5f, 0xFFFFFF))

        // Truncates, so hp 0.999 shows as 99%.
        val pct = "${(s.hp * 100).toInt()}%"
        ctx.method_51433(font, if (fight) "Бой" else "Сбор гильдий", 8, 32, col(0.8f, 0xAAB4C4), false)
        ctx.method_51433(font, pct, w - 8 - font.method_1727(pct), 32, col(1f, 0xE8EDF5), true)

        // Detail lines start below the phase row, 11 apart, matching the height computed in h.
        var ty = 46
        for ((text, color) in lines) {
            ctx.method_51433(font, text, 8, ty, col(1f, color), false)
            ty += 11
        }
        m.method_22909()
    }

    /**
     * One guild entry. render reads only id, inZone, eligible and pct; name and damage are parsed
     * but not drawn here.
     */
    private class Row(
        val id: String,
        val name: String,
        val inZone: Int,
        val eligible: Boolean,
        val damage: Long,
        val pct: Double,
    )

    /**
     * Immutable snapshot. x, y, z, dim and radius define the zone where the panel may appear.
     */
    private class State(
        val phase: String,
        val boss: String,
        val level: Int,
        val hp: Double,
        val left: Long,
        val needGuilds: Int,
        val needPlayers: Int,
        val eligible: Int,
        val you: String,
        val rows: List<Row>,
        val receivedAt: Long,
        val x: Double,
        val y: Double,
        val z: Double,
        val dim: String,
        val radius: Double,
    )
}
