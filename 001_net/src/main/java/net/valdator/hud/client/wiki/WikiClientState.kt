/*
 * Keeps the client-side wiki state that the wiki screen reads and drives, held in Compose snapshot
 * state so changes recompose the UI. refresh resets everything and requests catalog page 0. accept
 * handles each server reply: catalog pages are appended and the next page is requested until all
 * have arrived, and detail replies are kept only if they match the current selection. Errors are
 * routed to either the catalog or the detail error field. Outgoing requests go through send, which
 * falls back to an error message when the server channel is unavailable.
 */
package net.valdator.hud.client.wiki

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.google.gson.JsonObject
import com.google.gson.JsonParser

import net.valdator.hud.client.network.WikiPayload
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310

object WikiClientState {
    /**
     * Holds entries from every accepted catalog page, in arrival order, until refresh or clear
     * empties it.
     */
    val entries: SnapshotStateList<WikiEntry> = mutableStateListOf()
    var detail by mutableStateOf<JsonObject?>(null)
        internal set
    var selectedId by mutableStateOf("")
        internal set
    var selectedForm by mutableStateOf("")
        internal set
    var error by mutableStateOf("")
        internal set
    var detailError by mutableStateOf("")
        internal set
    var detailLoading by mutableStateOf(false)
        internal set
    var detailRequestedAt by mutableLongStateOf(0L)
        internal set
    var loading by mutableStateOf(false)
        internal set
    /**
     * nextPage is the page index the next catalog reply must carry. pages comes from the server
     * and starts at 1 so that the first request is allowed.
     */
    private var nextPage = 0
    private var pages = 1

    /**
     * The screen is shown first and then refreshed, so every open starts from an empty catalog at
     * page 0.
     */
    fun open() {
        class_310.method_1551().method_1507(WikiScreen())
        refresh()
    }

    fun refresh() {
        entries.clear()
        detail = null
        selectedId = ""
        selectedForm = ""
        error = ""
        detailError = ""
        detailLoading = false
        loading = true
        nextPage = 0
        pages = 1
        requestCatalog()
    }

    fun select(id: String, form: String = "") {
        // Old detail stays visible while only the form changes, and is dropped when switching to a
        // different id.
        if (selectedId != id) detail = null
        selectedId = id
        selectedForm = form
        detailError = ""
        detailLoading = true
        detailRequestedAt = System.currentTimeMillis()
        send("detail", JsonObject().apply {
            addProperty("id", id)
            addProperty("form", form)
        })
    }

    fun accept(payload: WikiPayload) {
        try {
            when (payload.action()) {
                "open" -> open()
                "catalog" -> {
                    val data = JsonParser.parseString(payload.json()).asJsonObject
                    // Only the expected page is accepted. For example, after a refresh sets
                    // nextPage back to 0, a late reply for page 3 of the earlier load is ignored.
                    if (data.get("page").asInt != nextPage) return
                    pages = data.get("pages").asInt
                    data.getAsJsonArray("entries").forEach {
                        val entry = it.asJsonObject
                        entries += WikiEntry(
                            entry.get("id").asString,
                            entry.get("name").asString,
                            entry.get("translation").asString,
                            entry.get("number").asInt,
                            entry.get("primaryType").asString,
                            entry.get("secondaryType")?.asString ?: "",
                            entry.getAsJsonArray("labels")?.map { label -> label.asString.lowercase() }
                                ?.toSet() ?: emptySet(),
                        )
                    }
                    // The catalog arrives page by page; keep requesting until all pages are loaded.
                    nextPage += 1
                    if (nextPage < pages) requestCatalog() else {
                        loading = false
                        // Once every page is in, the first entry is selected automatically, but
                        // only if nothing was chosen meanwhile.
                        if (selectedId.isEmpty() && entries.isNotEmpty()) select(entries.first().id)
                    }
                }

                "detail" -> {
                    val data = JsonParser.parseString(payload.json()).asJsonObject
                    // A reply for an earlier selection is dropped. A missing form counts as empty,
                    // and forms are compared ignoring case.
                    if (data.get("id").asString == selectedId &&
                        (data.get("form")?.asString ?: "").equals(selectedForm, true)
                    ) {
                        detail = data
                        detailLoading = false
                        detailError = ""
                    }
                }

                "error" -> {
                    val data = JsonParser.parseString(payload.json()).asJsonObject
                    val message = data.get("message")?.asString ?: "Ошибка Покевики"
                    // The reply's action field decides which state the error belongs to, so a
                    // failed detail does not stop the catalog's loading state.
                    if (data.get("action")?.asString == "detail") {
                        detailError = message
                        detailLoading = false
                    } else {
                        error = message
                        loading = false
                    }
                }
            }
        } catch (cause: Exception) {
            // Any parse failure, such as a missing field or a wrong type, is reported as a catalog
            // error and clears both loading flags.
            error = "Не удалось прочитать данные Покевики: ${cause.message.orEmpty()}"
            loading = false
            detailLoading = false
        }
    }

    /**
     * Unlike refresh, this sends nothing and leaves nextPage and pages unchanged.
     */
    fun clear() {
        entries.clear()
        detail = null
        selectedId = ""
        selectedForm = ""
        error = ""
        loading = false
        detailError = ""
        detailLoading = false
    }

    private fun requestCatalog() {
        send("catalog", JsonObject().apply { addProperty("page", nextPage) })
    }

    /**
     * Without the channel, the matching error is set and its loading flag is cleared, so the
     * screen does not wait forever.
     */
    private fun send(action: String, json: JsonObject) {
        if (ClientPlayNetworking.canSend(WikiPayload.ID)) {
            ClientPlayNetworking.send(WikiPayload(action, json.toString()))
        } else if (action == "detail") {
            detailError = "Этот сервер пока не поддерживает Покевики"
            detailLoading = false
        } else {
            error = "Этот сервер пока не поддерживает Покевики"
            loading = false
        }
    }
}
