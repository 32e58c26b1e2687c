/*
 * The tournament registration screen, its accent colour and its helpers. request sends
 * PlusUiRouter a JsonObject whose "a" property names the action, with build adding more fields.
 * Any status other than approved or rejected gets the warning colour and the under-review label.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.gson.JsonObject

import net.minecraft.class_310
import net.valdator.hud.client.expedition.NativePokemon
import net.valdator.hud.client.ui.CubeBadge
import net.valdator.hud.client.ui.CubeButton
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeIconButton
import net.valdator.hud.client.ui.CubePanel
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.cubeTextFieldColors

private val TrAccent = Color(0xFFFFB84D)

private fun request(action: String, build: JsonObject.() -> Unit = {}) =
    PlusUiRouter.send(JsonObject().apply { addProperty("a", action); build() })

private fun statusColor(status: String) = when (status) {
    "approved" -> CubeStyle.success
    "rejected" -> CubeStyle.danger
    else -> CubeStyle.warning
}

private fun statusLabel(status: String) = when (status) {
    "approved" -> "Одобрена"
    "rejected" -> "Отклонена"
    else -> "На рассмотрении"
}

/*
 * File-private bundle of prompt text, an optional input string and a confirm callback taking a
 * String.
 */
private class TrModal(
    val title: String,
    val lines: List<String>,
    val confirm: String,
    val danger: Boolean,
    val input: String?,
    val onConfirm: (String) -> Unit,
)

/**
 * Tournament registration: the tournament, the application counts, the viewer's own application
 * with its party, and for an admin the list of applications with approve and reject. Every action
 * goes to the server as {"a": "tr.…"} on the CobblePlus channel; the server answers with tr.state.
 */
class TournamentRegScreen : PlusScreenBase() {

    override fun onOpened() = request("tr.open")

    @Composable
    override fun content() {
        val state = TournamentRegClientState.state
        var modal by remember { mutableStateOf<TrModal?>(null) }
        var applicationsTab by remember { mutableStateOf(TournamentRegClientState.adminMode) }
        // Native Pokemon views of the page hide while a dialog is up.
        modalOpen = modal != null
        Box(Modifier.fillMaxSize().background(CubeStyle.scrim).padding(16.dp)) {
            Column(Modifier.fillMaxSize()) {
                Header(state)
                Spacer(Modifier.height(12.dp))
                if (state == null) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text("Загрузка…", color = CubeStyle.muted, fontSize = 13.sp)
                    }
                } else {
                    if (state.admin) {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            CubeButton("Моя заявка", icon = "users", selected = !applicationsTab) { applicationsTab = false }
                            CubeButton("Заявки (${state.applications.size})", icon = "edit", selected = applicationsTab) { applicationsTab = true }
                        }
                        Spacer(Modifier.height(10.dp))
                    }
                    if (state.admin && applicationsTab) {
                        Applications(state) { modal = it }
                    } else {
                        MyApplication(state) { modal = it }
                    }
                }
            }
            modal?.let { m -> TrDialog(m) { modal = null } }
            PlusToastHost(TournamentRegClientState.toast)
        }
    }
}

@Composable
private fun Header(state: TrState?) {
    val t = state?.tournament
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        CubeIcon("trophy", TrAccent, 26.dp)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text("Регистрация на турнир", color = CubeStyle.text, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            val line = when {
                t == null && state != null -> "Турнир не назначен"
                t == null -> ""
                else -> listOf(t.format, listOf(t.day, t.time).filter { it.isNotBlank() }.joinToString(" "))
                    .filter { it.isNotBlank() }.joinToString(" · ")
            }
            if (line.isNotBlank()) Text(line, color = CubeStyle.muted, fontSize = 12.sp)
        }
        if (t != null) {
            CubeBadge(if (t.open) "Приём заявок открыт" else "Приём заявок закрыт", if (t.open) CubeStyle.success else CubeStyle.danger)
            if (t.locked) {
                Spacer(Modifier.width(6.dp))
                CubeBadge("Состав зафиксирован", CubeStyle.warning)
            }
        }
        Spacer(Modifier.width(10.dp))
        CubeIconButton("x", "Закрыть") { class_310.method_1551().method_1507(null) }
    }
    if (state != null) {
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            CubeBadge("На рассмотрении: ${state.pending}", CubeStyle.warning)
            CubeBadge("Одобрено: ${state.approved}", CubeStyle.success)
            CubeBadge("Отклонено: ${state.rejected}", CubeStyle.danger)
            if (state.dispatchStatus.isNotBlank()) {
                Text(
                    "Отправка: " + listOf(state.dispatchStatus, state.dispatchMessage).filter { it.isNotBlank() }.joinToString(" — "),
                    color = CubeStyle.muted, fontSize = 11.sp
                )
            }
        }
    }
}

@Composable
private fun MyApplication(state: TrState, openModal: (TrModal) -> Unit) {
    val me = state.me
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        if (me == null) {
            Text("Вы ещё не подавали заявку. В заявку попадёт ваша текущая команда покемонов.", color = CubeStyle.muted, fontSize = 12.sp)
        } else {
            AppCard(me, "me")
        }
        val allowed = TournamentRegClientState.serverVisible
        if (!allowed) Text("Приём заявок закрыт: подать заявку нельзя", color = CubeStyle.danger, fontSize = 12.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CubeButton("Подать заявку", icon = "check", selected = true, enabled = state.canSubmit && allowed) {
                openModal(TrModal("Подать заявку", listOf("Заявка уйдёт с вашей текущей командой покемонов."), "Подать", false, null) {
                    request("tr.submit")
                })
            }
            CubeButton("Отозвать заявку", icon = "x", danger = true, enabled = state.canCancel) {
                openModal(TrModal("Отозвать заявку", listOf("Заявка будет снята с рассмотрения."), "Отозвать", true, null) {
                    request("tr.cancel")
                })
            }
        }
        Text("Команда: /$TOURNAMENT_COMMAND", color = CubeStyle.muted, fontSize = 10.sp)
    }
}

@Composable
private fun Applications(state: TrState, openModal: (TrModal) -> Unit) {
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CubeButton("Скопировать ники", icon = "edit") { request("tr.nicks") }
            CubeButton("Отправить на турнир", icon = "globe", enabled = state.approved > 0) {
                openModal(TrModal("Отправить на турнир", listOf("Одобренные участники (${state.approved}) будут отправлены на сервер турнира."), "Отправить", false, null) {
                    request("tr.dispatch")
                })
            }
        }
        if (state.applications.isEmpty()) {
            Text("Заявок пока нет", color = CubeStyle.muted, fontSize = 12.sp)
        }
        Column(Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            state.applications.forEach { app ->
                AppCard(app, "app-${app.id}") {
                    if (app.status != "approved") {
                        CubeButton("Одобрить", icon = "check", height = 26.dp) { request("tr.approve") { addProperty("id", app.id) } }
                    }
                    if (app.status != "rejected") {
                        Spacer(Modifier.width(6.dp))
                        CubeButton("Отклонить", icon = "x", danger = true, height = 26.dp) {
                            openModal(TrModal("Отклонить заявку", listOf("Игрок: ${app.name}", "Укажите причину отказа."), "Отклонить", true, "") { reason ->
                                request("tr.reject") { addProperty("id", app.id); addProperty("reason", reason) }
                            })
                        }
                    }
                }
            }
        }
    }
}

/** One application: name, status, attempt and time, the reason and reviewer, and the party. */
@Composable
private fun AppCard(app: TrApp, key: String, actions: @Composable () -> Unit = {}) {
    val color = statusColor(app.status)
    CubePanel(Modifier.fillMaxWidth(), color) {
        Column {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(app.name.ifBlank { "—" }, color = CubeStyle.text, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.width(8.dp))
                CubeBadge(statusLabel(app.status), color)
                Spacer(Modifier.width(8.dp))
                Text(
                    listOf(if (app.attempt > 0) "попытка ${app.attempt}" else "", app.time).filter { it.isNotBlank() }.joinToString(" · "),
                    Modifier.weight(1f), color = CubeStyle.muted, fontSize = 11.sp
                )
                actions()
            }
            if (app.reason.isNotBlank() || app.by.isNotBlank()) {
                Text(
                    listOf(app.reason, if (app.by.isNotBlank()) "проверил: ${app.by}" else "").filter { it.isNotBlank() }.joinToString(" · "),
                    color = color, fontSize = 11.sp
                )
            }
            if (app.party.isNotEmpty()) {
                Spacer(Modifier.height(6.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    app.party.forEachIndexed { index, mon ->
                        Column(Modifier.width(92.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(mon.name, color = CubeStyle.text, fontSize = 10.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            if (mon.level > 0) Text("ур. ${mon.level}", color = CubeStyle.muted, fontSize = 9.sp)
                            if (mon.preview.isNotBlank()) NativePokemon("$key-$index", mon.preview, 56.dp)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun TrDialog(modal: TrModal, onDismiss: () -> Unit) {
    var input by remember(modal) { mutableStateOf(modal.input ?: "") }
    Box(
        Modifier.fillMaxSize().background(CubeStyle.scrim).clickable(remember { MutableInteractionSource() }, null) { onDismiss() },
        contentAlignment = Alignment.Center
    ) {
        CubePanel(Modifier.width(420.dp).clickable(remember { MutableInteractionSource() }, null) {}, if (modal.danger) CubeStyle.danger else TrAccent) {
            Column {
                Text(modal.title, color = CubeStyle.text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(6.dp))
                modal.lines.forEach { Text(it, color = CubeStyle.muted, fontSize = 12.sp) }
                if (modal.input != null) {
                    Spacer(Modifier.height(8.dp))
                    OutlinedTextField(input, { input = it.take(120) }, Modifier.fillMaxWidth(), singleLine = true, colors = cubeTextFieldColors())
                }
                Spacer(Modifier.height(12.dp))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    CubeButton("Отмена", icon = "x") { onDismiss() }
                    Spacer(Modifier.width(7.dp))
                    CubeButton(modal.confirm, icon = "check", selected = !modal.danger, danger = modal.danger) {
                        onDismiss()
                        modal.onConfirm(input.trim())
                    }
                }
            }
        }
    }
}
