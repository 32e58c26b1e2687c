/*
 * Keeps the client's copy of tournament registration data as Compose state and rebuilds it from
 * JSON messages that accept routes by kind. "tr.access" replaces the access flags, "tr.state"
 * replaces the whole snapshot, "tr.show" sets adminMode and opens TournamentRegScreen, and
 * "tr.nicks" passes text to field_1774.method_1455. Every read goes through the defaulting
 * helpers, so absent keys and JSON nulls become "", 0 or false instead of throwing. toast stamps
 * each message with a rising counter. clear puts the state back to its starting values.
 */
package net.valdator.hud.client.plus

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.google.gson.JsonObject

import net.minecraft.class_310

object TournamentRegClientState {
    /**
     * The same starting value that clear restores.
     */
    var access by mutableStateOf(TrAccess(false, false, false, "turik", "tournament"))
    var state by mutableStateOf<TrState?>(null)
    var toast by mutableStateOf<PlusToast?>(null)
    var adminMode by mutableStateOf(false)
    /**
     * Rises with every toast, so two identical messages still become different PlusToast values,
     * with ids 1 and 2.
     */
    private var counter = 0

    /** Visible only while the backend is online and registration is open or allowed for the player. */
    val serverVisible: Boolean get() = access.online && (access.open || access.allowed)

    /**
     * An absent key or JSON null gives the fallback; any other element goes to Gson's asString,
     * asInt or asBoolean.
     */
    private fun str(json: JsonObject, key: String) = json.get(key)?.takeUnless { it.isJsonNull }?.asString ?: ""
    private fun int(json: JsonObject, key: String) = json.get(key)?.takeUnless { it.isJsonNull }?.asInt ?: 0
    private fun flag(json: JsonObject, key: String) = json.get(key)?.takeUnless { it.isJsonNull }?.asBoolean ?: false

    private fun app(json: JsonObject): TrApp {
        // A missing party array gives an empty list; each entry becomes a TrMon through the same
        // defaulting readers.
        val party = json.getAsJsonArray("party")?.map {
            val o = it.asJsonObject
            TrMon(str(o, "name"), int(o, "level"), str(o, "preview"))
        } ?: emptyList()
        return TrApp(
            id = str(json, "id"),
            name = str(json, "name"),
            status = str(json, "status"),
            attempt = int(json, "attempt"),
            time = str(json, "time"),
            reason = str(json, "reason"),
            by = str(json, "by"),
            party = party,
        )
    }

    /**
     * Unknown kinds are ignored. Each branch builds a new object instead of merging, so a field
     * left out of a message resets to its default; a blank "backend" becomes "tournament".
     */
    fun accept(kind: String, root: JsonObject) {
        when (kind) {
            "tr.access" -> access = TrAccess(
                flag(root, "open"),
                flag(root, "allowed"),
                flag(root, "admin"),
                "turik",
                str(root, "backend").ifBlank { "tournament" },
                flag(root, "online"),
            )
            "tr.show" -> {
                adminMode = flag(root, "admin")
                // With no client instance this returns from accept, after adminMode has already
                // been set.
                val client = class_310.method_1551() ?: return
                // Opens a new screen only if one is not already shown, so a repeated tr.show keeps
                // the open screen.
                if (client.field_1755 !is TournamentRegScreen) {
                    client.method_1507(TournamentRegScreen())
                }
            }
            "tr.nicks" -> {
                val text = str(root, "text")
                // Missing or blank text does nothing.
                if (text.isNotBlank()) class_310.method_1551()?.field_1774?.method_1455(text)
            }
            "tr.state" -> {
                // If the "tournament" object is missing, t stays null and TrState holds no
                // tournament.
                val t = root.getAsJsonObject("tournament")?.let { j ->
                    TrTournament(
                        id = str(j, "id"),
                        format = str(j, "format"),
                        day = str(j, "day"),
                        time = str(j, "time"),
                        open = flag(j, "open"),
                        key = str(j, "key"),
                        sync = str(j, "sync"),
                        siteId = str(j, "siteId"),
                        locked = flag(j, "locked"),
                        revision = flag(j, "revision"),
                    )
                }
                // Any of these nested objects may be absent; every value read from a null parent
                // falls back to 0, "" or false.
                val counts = root.getAsJsonObject("counts")
                val dispatch = root.getAsJsonObject("dispatch")
                val accessJ = root.getAsJsonObject("access")
                state = TrState(
                    admin = flag(root, "admin"),
                    networked = flag(root, "networked"),
                    turiki = flag(root, "turiki"),
                    tournamentServer = str(root, "tournamentServer"),
                    accessOpen = accessJ?.let { flag(it, "open") } ?: false,
                    accessBy = accessJ?.let { str(it, "by") } ?: "",
                    tournament = t,
                    pending = counts?.let { int(it, "pending") } ?: 0,
                    approved = counts?.let { int(it, "approved") } ?: 0,
                    rejected = counts?.let { int(it, "rejected") } ?: 0,
                    me = root.getAsJsonObject("me")?.let { app(it) },
                    canSubmit = flag(root, "canSubmit"),
                    canCancel = flag(root, "canCancel"),
                    dispatchStatus = dispatch?.let { str(it, "status") } ?: "",
                    dispatchMessage = dispatch?.let { str(it, "message") } ?: "",
                    applications = root.getAsJsonArray("applications")?.map { app(it.asJsonObject) } ?: emptyList(),
                )
            }
        }
    }

    /**
     * Two calls give ids 1 and 2, even with the same text.
     */
    fun toast(ok: Boolean, message: String) {
        counter++
        toast = PlusToast(counter, ok, message)
    }

    /**
     * Resets the state but not counter, so toast ids keep rising after a clear.
     */
    fun clear() {
        access = TrAccess(false, false, false, "turik", "tournament")
        state = null
        toast = null
        adminMode = false
    }
}
