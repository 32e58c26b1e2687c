/*
 * Decodes UTF-8 JSON messages from the Staff Control channel into Compose state that screens read,
 * and encodes outgoing actions onto the same channel. accept parses a message, checks its version,
 * and routes on its "t" field. Most messages replace one field, while a few pass a value to
 * method_1507 instead. send wraps an action name and caller-built fields into a version 1 object
 * and hands it to ClientPlayNetworking. clear drops all received state at once.
 */
package net.valdator.hud.client.plus

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.google.gson.JsonObject
import com.google.gson.JsonParser

import kotlin.text.Charsets

import net.valdator.hud.client.network.StaffUiPayload
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

object StaffClient {
    /**
     * Each property is Compose snapshot state, so assigning a new value in accept or clear makes
     * composables that read it recompose.
     */
    var hub by mutableStateOf<StHub?>(null)
    var tickets by mutableStateOf<StTickets?>(null)
    var ticket by mutableStateOf<StTicket?>(null)
    var faq by mutableStateOf<StFaqList?>(null)
    var rating by mutableStateOf<StRating?>(null)
    var event by mutableStateOf<JsonObject?>(null)
    /**
     * Keyed by the message type string itself, e.g. "st.points", so each panel reads only its own
     * raw object.
     */
    val extra = androidx.compose.runtime.mutableStateMapOf<String, JsonObject>()
    var moderation by mutableStateOf<JsonObject?>(null)
    var stats by mutableStateOf<JsonObject?>(null)
    var statsTop by mutableStateOf<JsonObject?>(null)
    var statsMember by mutableStateOf<JsonObject?>(null)
    var toast by mutableStateOf<PlusToast?>(null)
    /**
     * Raised before each toast is built, so the first toast gets 1 and the next 2, and two toasts
     * with equal ok and msg still differ in their first value.
     */
    internal var counter = 0

    /**
     * These readers return "", 0, 0L, false or 0.0 when the key is absent or JSON null. A value of
     * the wrong shape makes Gson throw, and accept's catch absorbs that.
     */
    private fun str(o: JsonObject, k: String) = if (o.get(k)?.isJsonNull == false) o.get(k).asString else ""
    private fun int_(o: JsonObject, k: String) = if (o.get(k)?.isJsonNull == false) o.get(k).asInt else 0
    private fun long_(o: JsonObject, k: String) = if (o.get(k)?.isJsonNull == false) o.get(k).asLong else 0L
    private fun flag(o: JsonObject, k: String) = if (o.get(k)?.isJsonNull == false) o.get(k).asBoolean else false
    private fun num(o: JsonObject, k: String) = if (o.get(k)?.isJsonNull == false) o.get(k).asDouble else 0.0
    /**
     * rating becomes -1 only when the key is absent. An explicit JSON null reads as 0 through
     * int_.
     */
    private fun row(it: JsonObject) = StTicketRow(
        int_(it, "id"), str(it, "player"), str(it, "msg"), str(it, "status"),
        str(it, "mod"), long_(it, "created"), long_(it, "closed"), str(it, "server"),
        if (it.has("rating")) int_(it, "rating") else -1,
        flag(it, "escalated"), flag(it, "training"), flag(it, "mine"),
    )

    fun accept(bytes: ByteArray) {
        try {
            // Non-object JSON makes asJsonObject throw, so such a message is logged and changes no
            // state.
            val o = JsonParser.parseString(String(bytes, Charsets.UTF_8)).asJsonObject
            // Only protocol version 1 is understood.
            if (o.get("v")?.asInt != 1) return
            // Unknown types are ignored. For "st.tickets", a blank filter becomes "ALL" and pages
            // is raised to at least 1, so pages 0 is shown as 1. Each field is assigned only after
            // its object is fully built, so a throw midway leaves the previous value in place.
            when (val t = str(o, "t")) {
                "st.hub" -> {
                    // Without a perms object, every permission flag in the hub falls back to
                    // false.
                    val perms = o.getAsJsonObject("perms")
                    // stat stays null when the message has no stat object, rather than holding
                    // zeros.
                    val stat = o.getAsJsonObject("stat")?.let {
                        StStat(int_(it, "taken"), int_(it, "rejected"), int_(it, "closed"),
                            num(it, "rating"), int_(it, "points"), int_(it, "accept"),
                            int_(it, "oral"), int_(it, "strict"))
                    }
                    hub = StHub(
                        str(o, "name"), flag(o, "staff"), flag(o, "inSystem"), flag(o, "muted"),
                        int_(o, "open"), int_(o, "taken"),
                        perms?.let { flag(it, "view") } ?: false,
                        perms?.let { flag(it, "reply") } ?: false,
                        perms?.let { flag(it, "manage") } ?: false,
                        perms?.let { flag(it, "event") } ?: false,
                        perms?.let { flag(it, "training") } ?: false,
                        perms?.let { flag(it, "admin") } ?: false,
                        stat, o.getAsJsonArray("team")?.map {
                            // A team element that is not an object throws and aborts the whole hub
                            // update.
                            val m = it.asJsonObject
                            StTeamMember(str(m, "name"), str(m, "state"), long_(m, "last"))
                        } ?: emptyList(),
                        int_(o, "pendingRatings"), int_(o, "pendingEvents"), flag(o, "activeEvent"),
                        perms?.let { flag(it, "stats") } ?: false,
                        perms?.let { flag(it, "eventManage") } ?: false,
                        perms?.let { flag(it, "points") } ?: false,
                        perms?.let { flag(it, "pvp") } ?: false,
                    )
                }
                "st.tickets" -> tickets = StTickets(
                    str(o, "status"), flag(o, "mine"), str(o, "filter").ifBlank { "ALL" },
                    flag(o, "oldest"), int_(o, "page"), int_(o, "pages").coerceAtLeast(1), int_(o, "total"),
                    int_(o, "countOpen"), int_(o, "countTaken"),
                    o.getAsJsonArray("items")?.map { row(it.asJsonObject) } ?: emptyList(), flag(o, "denied"),
                )
                "st.ticket" -> ticket = StTicket(
                    int_(o, "id"), o.getAsJsonObject("ticket")?.let { row(it) }, flag(o, "missing"),
                    o.getAsJsonObject("can")?.let { flag(it, "take") } ?: false,
                    o.getAsJsonObject("can")?.let { flag(it, "reject") } ?: false,
                    o.getAsJsonObject("can")?.let { flag(it, "reply") } ?: false,
                    o.getAsJsonObject("can")?.let { flag(it, "teleport") } ?: false,
                    o.getAsJsonObject("can")?.let { flag(it, "redirect") } ?: false,
                    o.getAsJsonObject("can")?.let { flag(it, "close") } ?: false,
                    flag(o, "playerOnline"),
                    o.getAsJsonArray("history")?.map {
                        // history entries keep the order of the JSON array. A missing array gives
                        // an empty list.
                        val h = it.asJsonObject
                        StHistory(long_(h, "time"), str(h, "author"), str(h, "text"))
                    } ?: emptyList(),
                )
                "st.faq" -> faq = StFaqList(int_(o, "ticket"), flag(o, "canAdd"),
                    o.getAsJsonArray("items")?.map {
                        // canRemove is read per FAQ item, while canAdd applies to the whole list.
                        val f = it.asJsonObject
                        StFaq(int_(f, "id"), str(f, "title"), str(f, "body"), str(f, "author"),
                            int_(f, "helpful"), int_(f, "unhelpful"), flag(f, "canRemove"))
                    } ?: emptyList())
                "st.rate.show" -> {
                    // rating is set before the null check below, so the data is stored even when
                    // method_1551 yields nothing.
                    rating = StRating(int_(o, "id"), str(o, "moderator"),
                        o.getAsJsonArray("presets")?.map { it.asString } ?: emptyList())
                    val mc = net.minecraft.class_310.method_1551() ?: return
                    // A new StaffRatingScreen is passed only when field_1755 is not already one,
                    // so a repeated message keeps the open instance.
                    if (mc.field_1755 !is StaffRatingScreen) mc.method_1507(StaffRatingScreen())
                }
                "st.event" -> event = o
                "st.moderation" -> moderation = o
                "st.stats" -> when (str(o, "section")) {
                    "top" -> statsTop = o
                    "member" -> statsMember = o
                    else -> stats = o
                }
                "st.show" -> {
                    val mc = net.minecraft.class_310.method_1551() ?: return
                    if (mc.field_1755 !is StaffScreen) mc.method_1507(StaffScreen())
                    // The safe cast calls focus only if field_1755 is now a StaffScreen. The
                    // ticket id is read only when the key exists.
                    if (o.has("ticket")) (mc.field_1755 as? StaffScreen)?.focus(int_(o, "ticket"))
                }
                "st.chat" -> {
                    val mc = net.minecraft.class_310.method_1551() ?: return
                    // The message's text, or "" if absent, is passed to the class_408 constructor.
                    mc.method_1507(net.minecraft.class_408(str(o, "text")))
                }
                "st.notice" -> PlusNotice.accept(o)
                "st.toast" -> toast = PlusToast(++counter, flag(o, "ok"), str(o, "msg"))
                // Panels that read their raw JSON from the extra map.
                "st.pvpdata", "st.newsdata", "st.points", "st.admin", "st.x2data", "st.traindata",
                "st.membercard", "st.stafflist", "st.formuladata", "st.boostcard", "st.trainresult" -> extra[t] = o
                else -> {}
            }
        } catch (e: Exception) {
            // Any parse or shape error lands here, so one bad message is logged and does not stop
            // later messages.
            org.slf4j.LoggerFactory.getLogger("ValdaTorHUD/StaffUi")
                .warn("Bad message on the Staff Control channel", e)
        }
    }

    /**
     * build runs after "a" is set, so it can overwrite the action key.
     */
    fun send(action: String, build: (JsonObject) -> Unit = {}) {
        // Returns without sending when method_1562 yields null.
        net.minecraft.class_310.method_1551().method_1562() ?: return
        val o = JsonObject()
        o.addProperty("a", action)
        build(o)
        // "v" is added after build, so a caller cannot change the protocol version.
        o.addProperty("v", 1)
        val bytes = o.toString().toByteArray(Charsets.UTF_8)
        ClientPlayNetworking.send(StaffUiPayload(bytes))
    }

    /**
     * Resets every field, including toast. The counter is kept, so later toast numbers keep
     * rising.
     */
    fun clear() {
        hub = null; tickets = null; ticket = null; faq = null; rating = null; toast = null
        event = null; moderation = null; stats = null; statsTop = null; statsMember = null
        extra.clear()
    }
}
