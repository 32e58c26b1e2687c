/*
 * Holds the client-side Compose state for the Flan claim screen and rebuilds it from JSON
 * payloads. accept dispatches on a message kind: "flan.show" picks the page and opens FlanScreen,
 * while "flan.claim" and "flan.hub" replace the claim and hub snapshots. openClaim and backToHub
 * change the page locally and send a matching request through flanRequest. Every public field is
 * backed by mutableStateOf, so composables that read them recompose on change. clear returns
 * everything to an empty hub page.
 */
package net.valdator.hud.client.plus

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.google.gson.JsonObject

import net.minecraft.class_310

object FlanClientState {

    /**
     * Both stay null until their payload arrives, and openClaim nulls claim when switching to a
     * different id.
     */
    var hub by mutableStateOf<FlanHub?>(null)
    var claim by mutableStateOf<FlanClaim?>(null)

    /** Which page the screen shows. Defaults to the hub. */
    var page by mutableStateOf(FlanPage.Hub)
    /** Id of the claim shown on the claim page; empty when none is selected. */
    var selectedId by mutableStateOf("")
    /** Active tab on the claim page. */
    var tab by mutableStateOf(0)
    var toast by mutableStateOf<PlusToast?>(null)

    /**
     * Incremented before each toast is built, so the first toast gets 1 and the next gets 2, even
     * with an identical message.
     */
    private var toastCounter = 0

    /**
     * Missing keys and JSON nulls fall back to "", 0 or false; for example, {"area":null} yields
     * area 0.
     */
    private fun JsonObject.str(k: String) = this[k]?.takeUnless { it.isJsonNull }?.asString ?: ""
    private fun JsonObject.int(k: String) = this[k]?.takeUnless { it.isJsonNull }?.asInt ?: 0
    private fun JsonObject.bool(k: String) = this[k]?.takeUnless { it.isJsonNull }?.asBoolean ?: false

    private fun summary(o: JsonObject) = FlanSummary(
        o.str("id"), o.str("name"), o.str("dim"),
        o.int("x1"), o.int("z1"), o.int("x2"), o.int("z2"),
        o.int("area"), o.int("subCount"), o.int("memberCount"),
        o.bool("admin"), o.bool("mine")
    )

    fun accept(kind: String, root: JsonObject) {
        when (kind) {
            // Switches to the requested page (hub or claim) and opens the screen if it isn't shown yet.
            // Opening the claim page selects the currently loaded claim and resets the tab.
            "flan.show" -> {
                // Any other page value, including a missing one, selects the hub.
                val target = if (root.str("page") == "claim") FlanPage.Claim else FlanPage.Hub
                if (target == FlanPage.Claim) {
                    selectedId = claim?.summary?.id ?: ""
                    tab = 0
                }
                page = target
                // With no client instance, the page is still updated but no screen is opened.
                val mc = class_310.method_1551() ?: return
                // Opens a new screen only when FlanScreen is not already current, so repeated
                // shows keep the existing one.
                if (mc.field_1755 !is FlanScreen) mc.method_1507(FlanScreen())
            }
            // A full claim push replaces the claim state. Its id is only adopted as the
            // selection when the claim page is shown and nothing is selected yet.
            "flan.claim" -> {
                // Absent "can" or "text" objects become empty ones, so every permission flag reads
                // false and every text reads "".
                val can = root.getAsJsonObject("can") ?: JsonObject()
                val text = root.getAsJsonObject("text") ?: JsonObject()
                claim = FlanClaim(
                    summary = summary(root), owner = root.str("owner"),
                    isSub = root.bool("isSub"), parent = root.str("parent"),
                    home = root.getAsJsonArray("home")?.map { it.asInt },
                    canClaim = can.bool("claim"), canPerms = can.bool("perms"), canText = can.bool("text"),
                    canTeleport = can.bool("teleport"), tpOff = can.bool("tpOff"),
                    subs = root.getAsJsonArray("subs")?.map { summary(it.asJsonObject) } ?: emptyList(),
                    perms = root.getAsJsonArray("perms")?.map { it.asJsonObject }?.map {
                        FlanPerm(it.str("id"), it.int("state"), it.bool("global"), it.bool("locked"), it.bool("lockedValue"))
                    } ?: emptyList(),
                    groups = root.getAsJsonArray("groups")?.map { it.asJsonObject }?.map { g ->
                        FlanGroup(g.str("name"), g.getAsJsonObject("perms")?.entrySet()
                            ?.associate { it.key to it.value.asInt } ?: emptyMap())
                    } ?: emptyList(),
                    members = root.getAsJsonArray("members")?.map { it.asJsonObject }?.map {
                        FlanMember(it.str("id"), it.str("name"), it.str("group"))
                    } ?: emptyList(),
                    enterTitle = text.str("enterTitle"), enterSub = text.str("enterSub"),
                    leaveTitle = text.str("leaveTitle"), leaveSub = text.str("leaveSub"),
                    online = root.getAsJsonArray("online")?.map { it.asString } ?: emptyList()
                )
                // claim was assigned just above, so the !! does not throw here.
                if (page == FlanPage.Claim && selectedId.isEmpty()) selectedId = claim!!.summary.id
            }
            "flan.hub" -> {
                val blocks = root.getAsJsonObject("blocks") ?: JsonObject()
                hub = FlanHub(
                    base = blocks.int("base"), extra = blocks.int("extra"),
                    used = blocks.int("used"), remaining = blocks.int("remaining"),
                    max = blocks.int("max"),
                    min = root.int("min"), maxClaims = root.int("maxClaims"),
                    claimItem = root.str("claimItem"), inspectItem = root.str("inspectItem"),
                    cooldown = root.get("cooldown")?.asLong ?: 0L,
                    x = root.int("x"), z = root.int("z"), dim = root.str("dim"),
                    here = root.getAsJsonObject("here")?.let {
                        FlanHere(summary(it), it.str("owner"), it.bool("access"))
                    },
                    claims = root.getAsJsonArray("claims")?.map { summary(it.asJsonObject) } ?: emptyList()
                )
            }
        }
    }

    /** Shows a new toast with the result of a Flan action. */
    fun toast(ok: Boolean, message: String) {
        // Incremented before use, so ids start at 1 and are never reused, even after clear.
        toastCounter++
        toast = PlusToast(toastCounter, ok, message)
    }

    /** Open the claim page for the given claim id. */
    fun openClaim(id: String) {
        selectedId = id
        tab = 0
        // Keeps the loaded claim when the id matches, so it stays visible while the refresh is
        // pending; otherwise it is dropped so another claim is not shown.
        if (claim?.summary?.id != id) claim = null
        page = FlanPage.Claim
        flanRequest("flan.claim") { addProperty("id", id) }
    }

    fun backToHub() {
        page = FlanPage.Hub
        // An empty selection lets the next claim push adopt its own id once the claim page is
        // shown again.
        selectedId = ""
        flanRequest("flan.hub")
    }

    /**
     * toastCounter is left untouched, so toast ids keep increasing across clears.
     */
    fun clear() {
        hub = null
        claim = null
        page = FlanPage.Hub
        selectedId = ""
        tab = 0
        toast = null
    }
}
