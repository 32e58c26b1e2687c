/*
 * Keeps the latest battle-royale status received as JSON and draws it as a panel centered at the
 * top of the screen. accept turns each message into a State snapshot stamped with its arrival
 * time, or stores rules, or clears state; render reads that snapshot every frame. state and rules
 * are Compose mutable state, so anything observing them recomposes when accept or clear replaces
 * them. Countdowns are derived locally by subtracting the seconds elapsed since receivedAt from
 * the value sent.
 */
package net.valdator.hud.client.hud

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.cobblemon.mod.common.client.CobblemonClient
import com.google.gson.JsonObject
import net.valdator.hud.client.plus.RoyaleScreen
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332

object RoyaleHud {
    class Person(val name: String, val status: String, val note: String, val wins: Int)
    /**
     * left is a countdown in seconds, counted from the owning State's receivedAt.
     */
    class Point(val kind: String, val x: Int, val y: Int, val z: Int, val left: Long)
    class Feed(val kind: String, val text: String, val x: Int, val y: Int, val z: Int, val ago: Long)
    /**
     * Keys that are missing or null in the JSON become 0, an empty string or false, through num,
     * str and flag.
     */
    class State(
        val phase: String, val left: Long, val players: Int, val need: Int, val needPokemon: Int,
        val pokemon: Int, val joined: Boolean, val alive: Int, val status: String,
        val registrationMinutes: Int, val durationMinutes: Int, val bossIn: Long, val boss: Boolean,
        val startIn: Long, val receivedAt: Long,
        val list: List<Person> = emptyList(), val points: List<Point> = emptyList(),
        val legendsLeft: Int = 0, val events: List<Feed> = emptyList(),
        val maxPlayers: Int = 0, val mapSpeed: Int = 0,
    ) {
        /** Out of this battle: lost or disqualified. */
        val eliminated: Boolean get() = status == "OUT" || status == "DISQ"
    }

    var state: State? by mutableStateOf(null)
        private set
    var rules: JsonObject? by mutableStateOf(null)
        private set

    /**
     * Numbers are read as Double and truncated by the caller, so 12.9 becomes 12.
     */
    private fun num(o: JsonObject, k: String) = o.get(k)?.takeIf { !it.isJsonNull }?.asDouble ?: 0.0
    private fun str(o: JsonObject, k: String) = o.get(k)?.takeIf { !it.isJsonNull }?.asString.orEmpty()
    private fun flag(o: JsonObject, k: String) = o.get(k)?.takeIf { !it.isJsonNull }?.asBoolean ?: false

    /**
     * royale_off drops only state and keeps rules; royale_rules replaces rules and keeps state;
     * every other kind, including royale_screen, is parsed as a full status update.
     */
    fun accept(kind: String, root: JsonObject) {
        if (kind == "royale_off") { state = null; return }
        if (kind == "royale_rules") {
            rules = root
            val mc = class_310.method_1551()
            // A RoyaleScreen is opened only when field_1755 does not already hold one, so repeated
            // rules messages do not stack screens.
            if (mc.field_1755 !is RoyaleScreen) mc.method_1507(RoyaleScreen(true))
            return
        }
        // The list, points and events arrays may be absent, which gives an empty list, but every
        // element present must be an object.
        val s = State(
            str(root, "phase"), num(root, "left").toLong(),
            num(root, "players").toInt(), num(root, "need").toInt(),
            num(root, "needPokemon").toInt(), num(root, "pokemon").toInt(),
            flag(root, "joined"), num(root, "alive").toInt(), str(root, "status"),
            num(root, "registrationMinutes").toInt(), num(root, "durationMinutes").toInt(),
            num(root, "bossIn").toLong(), flag(root, "boss"), num(root, "startIn").toLong(),
            System.currentTimeMillis(),
            root.getAsJsonArray("list")?.map { it.asJsonObject }?.map { o ->
                Person(str(o, "name"), str(o, "status"), str(o, "note"), num(o, "wins").toInt())
            } ?: emptyList(),
            root.getAsJsonArray("points")?.map { it.asJsonObject }?.map { o ->
                Point(str(o, "kind"), num(o, "x").toInt(), num(o, "y").toInt(), num(o, "z").toInt(), num(o, "left").toLong())
            } ?: emptyList(),
            num(root, "legendsLeft").toInt(),
            root.getAsJsonArray("events")?.map { it.asJsonObject }?.map { o ->
                Feed(str(o, "kind"), str(o, "text"), num(o, "x").toInt(), num(o, "y").toInt(), num(o, "z").toInt(), num(o, "ago").toLong())
            } ?: emptyList(),
            num(root, "maxPlayers").toInt(), num(root, "mapSpeed").toInt(),
        )
        state = s
        val mc = class_310.method_1551()
        // Only royale_screen opens the status screen; other updates just replace state.
        if (kind == "royale_screen" && mc.field_1755 !is RoyaleScreen) mc.method_1507(RoyaleScreen())
    }

    fun clear() { state = null; rules = null }

    /**
     * Any Throwable from reading CobblemonClient.battle counts as not in battle, so the panel
     * still draws.
     */
    private fun inBattle(): Boolean = try {
        CobblemonClient.battle != null
    } catch (e: Throwable) {
        false
    }

    /**
     * Alpha is clamped to 0..1 and scaled into the top byte: 0.88 gives 224 (0xE0), joined with
     * the low 24 bits of rgb.
     */
    private fun argb(alpha: Float, rgb: Int): Int =
        ((alpha.coerceIn(0f, 1f) * 255).toInt() shl 24) or (rgb and 0xFFFFFF)

    /**
     * Negative input clamps to zero; 125 gives 2:05.
     */
    internal fun clock(seconds: Long): String { val c = seconds.coerceAtLeast(0); return "%d:%02d".format(c / 60, c % 60) }

    // Seconds left, counted down locally since the last update was received.
    internal fun remaining(s: State): Long = (s.left - (System.currentTimeMillis() - s.receivedAt) / 1000).coerceAtLeast(0)

    // The HUD is considered stale once no update arrived for 6 seconds.
    @JvmStatic
    fun active(): Boolean {
        val s = state ?: return false
        return System.currentTimeMillis() - s.receivedAt <= 6000
    }

    @JvmStatic
    fun render(context: class_332) {
        val mc = class_310.method_1551()
        val s = state ?: return
        // Nothing is drawn when field_1690.field_1842 is set, when field_1724 is null, while a
        // RoyaleScreen is open, during a battle, or once the last update is older than 6 seconds.
        if (mc.field_1690.field_1842 || mc.field_1724 == null) return
        if (mc.field_1755 is RoyaleScreen) return
        if (inBattle()) return
        if (!active()) return

        val tr = mc.field_1772
        val accent = 0xC77DFF
        val rows = ArrayList<Pair<String, Int>>()
        val title: String
        val sub: String
        val timer: String
        // Any phase other than REGISTRATION is drawn as the running battle.
        if (s.phase == "REGISTRATION") {
            title = "КОРОЛЕВСКАЯ БИТВА"; sub = "Регистрация"
            timer = clock(remaining(s))
            // The row is green once signups reach need and orange before that.
            rows.add("Записалось: ${s.players} из ${s.need}" to if (s.players >= s.need) 0x77E68A else 0xFFB84D)
            rows.add((if (s.joined) "Вы записаны" else "Чтобы участвовать: /battleroyale") to if (s.joined) 0x77E68A else 0xE8EDF5)
        } else {
            title = "КОРОЛЕВСКАЯ БИТВА"; sub = "Битва идёт"
            timer = clock(remaining(s))
            rows.add("Живых игроков: ${s.alive}" to 0xE8EDF5)
            // Only the legend point with the smallest left is shown; left 90 received 30 seconds
            // ago shows 1:00.
            val legend = s.points.filter { it.kind == "legend" }.minByOrNull { it.left }
            if (legend != null) {
                val dl = maxOf(0L, legend.left - (System.currentTimeMillis() - s.receivedAt) / 1000)
                rows.add((if (dl > 0) "Легендарный сундук откроется через ${(clock(dl))}"
                else "Легендарный сундук открыт!") to 0xFFD166)
            }
            // With no boss and a negative bossIn the row text is empty, and the blank filter below
            // removes it.
            rows.add((when {
                s.boss -> "Босс на арене!"
                s.bossIn >= 0 -> "Босс появится через ${(clock(maxOf(0L, s.bossIn - (System.currentTimeMillis() - s.receivedAt) / 1000)))}"
                else -> ""
            }) to 0xFF6B6B)
        }

        val block = rows.filter { it.first.isNotBlank() }
        val w = 214; val pad = 8; val inner = w - pad * 2
        // The header takes pad + 26 = 34 pixels, then each row adds its wrapped height at inner
        // width 198 plus 3, and 4 more closes the box.
        var h = pad + 26
        val txt = block.map { class_2561.method_43470(it.first) }
        for (t in txt) h += tr.method_44378(t, inner) + 3
        h += 4
        val ox = (context.method_51421() - w) / 2
        val oy = 6
        // The translation by ox, oy and depth 50 is pushed here and popped at the end, so it does
        // not shift other drawing.
        context.method_51448().method_22903()
        context.method_51448().method_46416(ox.toFloat(), oy.toFloat(), 50f)
        context.method_25294(0, 0, w, h, argb(0.88f, 0x0B0F14))
        context.method_25294(0, 0, w, 2, argb(1f, accent))
        context.method_49601(0, 0, w, h, argb(0.35f, accent))
        context.method_51433(tr, title, pad, 7, argb(1f, 0xFFFFFF), true)
        context.method_51433(tr, sub, pad, 18, argb(1f, 0x8E96A3), false)
        // The timer is right-aligned by subtracting its measured width from w - pad.
        context.method_51433(tr, timer, w - pad - tr.method_1727(timer), 12, argb(1f, accent), true)
        var y = pad + 25
        for (n in txt.indices) {
            // Rows use the same wrap width and step as the height pass, so the text stays inside
            // the background.
            context.method_51440(tr, txt[n], pad, y, inner, argb(1f, block[n].second))
            y += tr.method_44378(txt[n], inner) + 3
        }
        context.method_51448().method_22909()
    }
}
