/*
 * Turns JSON frames from the games channel into Compose state and screen changes, and sends action
 * frames back. accept decodes a UTF-8 frame and drops any whose version is not 1. It then routes
 * the frame by its type: HUD and banner frames go to GameHud, toast frames replace toast, show
 * frames open a game screen, and game-prefixed frames are stored in data under their type. send
 * builds an outgoing frame from a caller-supplied builder, and clear resets all shared state.
 */
package net.valdator.hud.client.plus

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.google.gson.JsonObject
import com.google.gson.JsonParser

import net.valdator.hud.client.hud.GameHud
import net.valdator.hud.client.network.EventUiPayload
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310

import org.slf4j.LoggerFactory

object EventClient {

    /** Latest frame per game message type, keyed by that type. */
    val data: SnapshotStateMap<String, JsonObject> = mutableStateMapOf()

    var toast: PlusToast? by mutableStateOf(null)

    /* Increasing toast id, so each toast is distinct even with the same text. */
    private var counter = 0

    /** Whether the NPC screen is currently open. */
    var npcOpen by mutableStateOf(false)

    /**
     * A missing key or a JSON null gives an empty string; a non-primitive value throws, which
     * accept catches.
     */
    private fun str(o: JsonObject, k: String): String =
        o.get(k)?.takeIf { !it.isJsonNull }?.asString ?: ""

    private fun flag(o: JsonObject, k: String): Boolean =
        o.get(k)?.takeIf { !it.isJsonNull }?.asBoolean ?: false

    /** Handles a frame received on the games channel. */
    fun accept(bytes: ByteArray) {
        try {
            val o = JsonParser.parseString(String(bytes, Charsets.UTF_8)).asJsonObject
            // A missing "v" compares as null and is dropped; a non-numeric "v" throws and is
            // logged below.
            if (o["v"]?.asInt != 1) return
            // A missing type reads as an empty string, matches no branch or prefix, and is
            // ignored.
            when (val t = str(o, "t")) {
                "ev.hud" -> GameHud.accept(t, o)
                "ev.banner" -> GameHud.accept(t, o)
                "ev.toast" -> toast = PlusToast(++counter, flag(o, "ok"), str(o, "msg"))
                "ev.show" -> {
                    // A screen is opened only when field_1755 does not already hold that type, so
                    // a repeated show frame keeps the open screen; unknown game names do nothing.
                    val mc = class_310.method_1551() ?: return
                    when (str(o, "game")) {
                        "mafia" ->
                            if (mc.field_1755 !is MafiaScreen) mc.method_1507(MafiaScreen(str(o, "page")))
                        "bunker" ->
                            if (mc.field_1755 !is BunkerScreen) mc.method_1507(BunkerScreen(str(o, "page")))
                        "alias" ->
                            if (mc.field_1755 !is AliasScreen) mc.method_1507(AliasScreen(str(o, "page")))
                        "whoami" ->
                            if (mc.field_1755 !is WhoAmIScreen) mc.method_1507(WhoAmIScreen(str(o, "page")))
                        "spy" ->
                            if (mc.field_1755 !is SpyScreen) mc.method_1507(SpyScreen(str(o, "page")))
                        "hitler" ->
                            if (mc.field_1755 !is HitlerScreen) mc.method_1507(HitlerScreen(str(o, "page")))
                    }
                }
                else -> if (t.startsWith("mafia.") || t.startsWith("bunker.") || t.startsWith("alias.")
                            || t.startsWith("who.") || t.startsWith("spy.") || t.startsWith("hitler.")) data[t] = o
            }
        } catch (e: Exception) {
            // Parse errors, type mismatches and routing failures all end here, so a bad frame
            // never escapes accept.
            LoggerFactory.getLogger("ValdaTorHUD/EventUi")
                .warn("Bad message on the games channel", e)
        }
    }

    /** Sends a serverbound action frame. */
    fun send(action: String, build: JsonObject.() -> Unit = {}) {
        if (class_310.method_1551().method_1562() == null) return // no connection - ignore
        val j = JsonObject()
        j.addProperty("a", action)
        // "a" is set before the builder runs, so the builder can overwrite it, but "v" is set
        // afterwards and always ends up as 1.
        j.build()
        j.addProperty("v", 1)
        ClientPlayNetworking.send(
            EventUiPayload(j.toString().toByteArray(Charsets.UTF_8))
        )
    }

    /** Drop all game states, the toast and the NPC flag. */
    fun clear() {
        data.clear()
        toast = null
        npcOpen = false
    }
}
