/*
 * Holds Compose snapshot state for a wiki screen and drives it by exchanging WikiPayload messages,
 * each an action name plus a JSON string, with the server. The catalog arrives page by page.
 * refresh resets everything and asks for page 0, and each accepted catalog reply appends entries
 * and requests the next page until the server's page count is reached. It then selects the first
 * entry if nothing was chosen. select sends a detail request, and accept applies a detail reply
 * only if it matches the current id and form. Send failures, server error replies and parse
 * exceptions all go into error or detailError and end the matching loading flag.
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
    val entries: SnapshotStateList<WikiEntry> = mutableStateListOf<WikiEntry>()
    var detail by mutableStateOf<JsonObject?>(null)
        private set
    var selectedId by mutableStateOf("")
        private set
    var selectedForm by mutableStateOf("")
        private set
    var error by mutableStateOf("")
        private set
    var detailError by mutableStateOf("")
        private set
    var detailLoading by mutableStateOf(false)
        private set
    var detailRequestedAt by mutableLongStateOf(0)
        private set
    var loading by mutableStateOf(false)
        private set
    /**
     * nextPage is the page the next catalog reply must carry. pages starts at 1 so that one
     * request is always made, and it then takes the server's count.
     */
    private var nextPage = 0
    private var pages = 1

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
        // A new id clears the old detail, but changing only the form for the same id keeps it on
        // screen while the new one loads.
        if (selectedId != id) detail = null
        selectedId = id
        selectedForm = form
        detailError = ""
        detailLoading = true
        // Set again on every request, even when the same id is selected again.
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
                    val root = JsonParser.parseString(payload.json()).asJsonObject
                    // A reply for any other page is ignored. For example, once refresh resets
                    // nextPage to 0, a late page 2 reply from before the refresh returns here.
                    if (root["page"].asInt != nextPage) return
                    pages = root["pages"].asInt
                    root.getAsJsonArray("entries").forEach {
                        val value = it.asJsonObject
                        // A missing secondaryType becomes empty. Labels are lowercased into a set,
                        // so duplicates differing only by case collapse.
                        entries += WikiEntry(
                            value["id"].asString,
                            value["name"].asString,
                            value["translation"].asString,
                            value["number"].asInt,
                            value["primaryType"].asString,
                            value["secondaryType"]?.asString ?: "",
                            value.getAsJsonArray("labels")?.map { label -> label.asString.lowercase() }?.toSet() ?: emptySet()
                        )
                    }
                    nextPage++
                    if (nextPage < pages) requestCatalog()
                    else {
                        loading = false
                        // Auto-selection happens only after the last page and only if no entry is
                        // selected yet.
                        if (selectedId.isEmpty() && entries.isNotEmpty()) select(entries.first().id)
                    }
                }
                "detail" -> {
                    val value = JsonParser.parseString(payload.json()).asJsonObject
                    // A missing form counts as empty and the comparison ignores case, so a reply
                    // with no form matches a select made with the default form.
                    if (
                        value["id"].asString == selectedId &&
                        (value["form"]?.asString ?: "").equals(selectedForm, ignoreCase = true)
                    ) {
                        detail = value
                        detailLoading = false
                        detailError = ""
                    }
                }
                "error" -> {
                    val value = JsonParser.parseString(payload.json()).asJsonObject
                    val message = (value["message"]?.asString ?: "Ошибка Покевики")
                    // Only errors tagged with the detail action touch detail state. Every other
                    // error is treated as a catalog error.
                    if (value["action"]?.asString == "detail") {
                        detailError = message
                        detailLoading = false
                    } else {
                        error = message
                        loading = false
                    }
                }
            }
        } catch (e: Exception) {
            val message = e.message ?: ""
            error = "Не удалось прочитать данные Покевики: $message"
            loading = false
            detailLoading = false
        }
    }

    /**
     * Unlike refresh, this sends no request and leaves nextPage and pages unchanged.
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

    private fun send(action: String, json: JsonObject) {
        // If the channel cannot be used, the action decides whether detailError or error receives
        // the unsupported message.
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
