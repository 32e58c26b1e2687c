/*
 * The pages of the guild screen and its overlays. Directory lists the guilds of a guild.list reply,
 * Landing is the page of a player outside any guild (invites, creating a guild, the directory),
 * and Workspace is the player's own guild from a guild.snapshot with route "guild": one page per
 * LiveTab. Every button goes through GuildClientState, which asks for confirmation and sends the
 * action with the snapshot's revision. Pokemon and item views are reported to the screen through
 * LocalGuildPokemon and LocalGuildItem, which draws them natively over the Compose frame.
 */
package net.valdator.hud.client.guild

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.NonSkippableComposable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import net.valdator.guilds.protocol.JoinPolicy
import net.valdator.hud.client.ui.CubeButton
import net.valdator.hud.client.ui.CubeIconButton
import net.valdator.hud.client.ui.CubeStyle

/** Where the screen draws a game item (slot key, item id, rect in window pixels); a blank item removes it. */
val LocalGuildItem = staticCompositionLocalOf<(String, String, Rect) -> Unit> { { _, _, _ -> } }

/** Where the screen draws a Pokemon (slot key, species, rect, authored size); a blank species removes it. */
val LocalGuildPokemon = staticCompositionLocalOf<(String, String, Rect, Int) -> Unit> { { _, _, _, _ -> } }

/** A confirmation or a pending request covers the page, so native views are not drawn over it. */
internal fun guildOverlayOpen(): Boolean = GuildClientState.hasConfirmation() || GuildClientState.busy()

/** A missing or non-text value reads as "". */
internal fun string(o: JsonObject, key: String): String =
    o.get(key)?.takeIf { it.isJsonPrimitive }?.asString ?: ""

private fun long(o: JsonObject, key: String): Long = o.get(key)?.takeIf { it.isJsonPrimitive }?.asLong ?: 0L
private fun flag(o: JsonObject, key: String): Boolean = o.get(key)?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
private fun rows(o: JsonObject, key: String): List<JsonObject> =
    (o.get(key) as? JsonArray)?.filter { it.isJsonObject }?.map { it.asJsonObject } ?: emptyList()
private fun words(o: JsonObject, key: String): List<String> =
    (o.get(key) as? JsonArray)?.filter { it.isJsonPrimitive }?.map { it.asString } ?: emptyList()

/**
 * A guild emblem: "pokemon:species" and "item:id" keys are drawn by the screen in [slot], any
 * other key is a tile of [color] with the key's first letter.
 */
@Composable
fun Emblem(key: String, color: Color, size: Int, slot: String) {
    val pokemon = LocalGuildPokemon.current
    val item = LocalGuildItem.current
    val shape = RoundedCornerShape(8.dp)
    Box(
        Modifier.size(size.dp).clip(shape).background(color.copy(alpha = 0.18f), shape).border(1.dp, color.copy(alpha = 0.6f), shape)
            .onGloballyPositioned {
                val rect = it.boundsInWindow()
                when {
                    key.startsWith("pokemon:") -> pokemon(slot, key.removePrefix("pokemon:"), rect, size)
                    key.startsWith("item:") -> item(slot, key.removePrefix("item:"), rect)
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        if (!key.startsWith("pokemon:") && !key.startsWith("item:")) {
            Text(key.take(1).uppercase(), color = color, fontSize = (size / 2).sp, fontWeight = FontWeight.Bold)
        }
    }
    DisposableEffect(slot, key) { onDispose { pokemon(slot, "", Rect.Zero, size); item(slot, "", Rect.Zero) } }
}

@Composable
fun GuildCloseButton(modifier: Modifier, onClose: () -> Unit) =
    CubeIconButton("close", "Закрыть", CubeStyle.danger, modifier) { onClose() }

/** The last notice (green) or error (red); a click dismisses it. It reads no Compose state, so it is never skipped. */
@NonSkippableComposable
@Composable
fun FeedbackToast(modifier: Modifier) {
    val error = GuildClientState.lastError()
    val text = error.ifEmpty { GuildClientState.notice() }
    if (text.isEmpty()) return
    val color = if (error.isNotEmpty()) CubeStyle.danger else CubeStyle.success
    val shape = RoundedCornerShape(8.dp)
    Box(
        modifier.background(Color(0xEE0B0F14), shape).border(1.dp, color, shape)
            .clickable { GuildClientState.dismissFeedback() }.padding(horizontal = 12.dp, vertical = 7.dp),
    ) { Text(text, color = color, fontSize = 11.sp) }
}

/** Covers the page while a request is pending; clicks stop here. */
@Composable
fun LoadingShield() {
    Box(
        Modifier.fillMaxSize().background(Color(0x99000000))
            .clickable(remember { MutableInteractionSource() }, null) {},
        contentAlignment = Alignment.Center,
    ) { Text("Загрузка…", color = CubeStyle.text, fontSize = 13.sp) }
}

/** The pending confirmation: its title over the message and the two buttons. */
@Composable
fun GuildConfirmationDialog() {
    Box(
        Modifier.fillMaxSize().background(Color(0xAA000000))
            .clickable(remember { MutableInteractionSource() }, null) {},
        contentAlignment = Alignment.Center,
    ) {
        val shape = RoundedCornerShape(12.dp)
        Column(Modifier.width(420.dp).background(Color(0xF0101418), shape).border(1.dp, CubeStyle.border, shape).padding(16.dp)) {
            Text(GuildClientState.confirmationTitle(), color = CubeStyle.text, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            ComposableSingletonsGuildLiveScreen.`lambda$2090855045`(this)
        }
    }
}

@Composable
private fun Title(text: String) = Text(text, color = CubeStyle.text, fontSize = 16.sp, fontWeight = FontWeight.Bold)

@Composable
private fun Muted(text: String) = Text(text, color = CubeStyle.muted, fontSize = 11.sp)

/** A one-line text input; [label] above it. */
@Composable
private fun Field(state: MutableState<String>, label: @Composable () -> Unit, modifier: Modifier = Modifier.width(220.dp)) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(3.dp)) {
        label()
        val shape = RoundedCornerShape(6.dp)
        BasicTextField(
            state.value, { state.value = it },
            Modifier.fillMaxWidth().background(Color(0x66000000), shape).border(1.dp, CubeStyle.border, shape).padding(7.dp),
            singleLine = true, textStyle = TextStyle(color = CubeStyle.text, fontSize = 12.sp), cursorBrush = SolidColor(CubeStyle.text),
        )
    }
}

@Composable
private fun Field(state: MutableState<String>, label: String, modifier: Modifier = Modifier.width(220.dp)) = Field(state, { Muted(label) }, modifier)

/** One line of a list: [content] on the left, [actions] on the right. */
@Composable
private fun Line(actions: @Composable () -> Unit = {}, content: @Composable () -> Unit) {
    val shape = RoundedCornerShape(8.dp)
    Row(
        Modifier.fillMaxWidth().background(Color(0x44000000), shape).padding(horizontal = 10.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) { content() }
        actions()
    }
}

@Composable
private fun Page(content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp), content = content)
}

@Composable
private fun Buttons(content: @Composable () -> Unit) =
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Bottom) { content() }

/** The guild directory of a guild.list reply, with the inspected guild beside it. */
@Composable
fun Directory(payload: JsonObject) {
    val filter = remember { mutableStateOf(string(payload, "filter")) }
    val offset = long(payload, "offset").toInt()
    val guilds = rows(payload, "guilds")
    // A page with more after it is a full one, so its size is the server's page size, which a short last page can't tell.
    val pageSize = remember { mutableStateOf(0) }
    if (flag(payload, "hasMore")) pageSize.value = guilds.size
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Title("Гильдии")
        Buttons {
            Field(filter, "Поиск")
            CubeButton("Найти", "search") { GuildClientState.requestGuildList(filter.value, 0) }
            CubeButton("Назад", "arrow-left") { GuildClientState.requestOpen() }
        }
        Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Box(Modifier.weight(1f)) {
                Page {
                    if (guilds.isEmpty()) Muted("Гильдии не найдены.")
                    for (g in guilds) {
                        val id = string(g, "id")
                        Line({
                            CubeButton("Подробнее", "info") { GuildClientState.inspectGuild(id) }
                            CubeButton("Вступить", "check", primary = true) { GuildClientState.apply(id) }
                        }) {
                            Emblem(string(g, "emblem").ifEmpty { string(g, "tag") }, CubeStyle.accent, 28, "directory-$id")
                            Column {
                                Text("${string(g, "name")} [${string(g, "tag")}]", color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                                Muted("ур. ${long(g, "level")} · участников: ${long(g, "members")} · ${policyTitle(string(g, "joinPolicy"))}")
                            }
                        }
                    }
                    Buttons {
                        if (offset > 0) CubeButton("Назад", "arrow-left") { GuildClientState.requestGuildList(filter.value, offset - maxOf(pageSize.value, guilds.size)) }
                        if (flag(payload, "hasMore")) CubeButton("Дальше", "arrow-right") { GuildClientState.requestGuildList(filter.value, offset + guilds.size) }
                    }
                }
            }
            val inspection = GuildClientState.inspection()
            if (inspection.size() > 0) {
                Column(Modifier.width(300.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Title("${string(inspection, "name")} [${string(inspection, "tag")}]")
                    Muted(string(inspection, "description"))
                    Muted("Уровень ${long(inspection, "level")} · участников: ${long(inspection, "members")}")
                    CubeButton("Закрыть", "close") { GuildClientState.dismissInspection() }
                }
            }
        }
    }
}

private fun policyTitle(policy: String): String = when (policy) {
    JoinPolicy.OPEN.name -> "открытая"
    JoinPolicy.APPLICATION.name -> "по заявке"
    JoinPolicy.INVITE_ONLY.name -> "по приглашению"
    else -> policy
}

/** The page of a player outside any guild: invites, the directory and creating a guild. */
@Composable
fun Landing(payload: JsonObject) {
    val name = remember { mutableStateOf("") }
    val tag = remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Title("Вы не состоите в гильдии")
        CubeButton("Каталог гильдий", "users", primary = true) { GuildClientState.requestGuildList("", 0) }
        val invites = rows(payload, "invites")
        if (invites.isNotEmpty()) Muted("Приглашения")
        for (invite in invites) {
            val id = string(invite, "id")
            Line({
                CubeButton("Принять", "check", primary = true) { GuildClientState.respondInvite(id, true) }
                CubeButton("Отклонить", "close") { GuildClientState.respondInvite(id, false) }
            }) { Text(string(invite, "guildName"), color = CubeStyle.text, fontSize = 12.sp) }
        }
        Muted("Создать гильдию")
        Buttons {
            Field(name, "Название")
            Field(tag, "Тег")
            CubeButton("Создать", "plus", primary = true) { GuildClientState.createGuild(name.value, tag.value) }
        }
    }
}

/** The player's guild: its header and the page of the chosen tab. */
@Composable
fun Workspace(payload: JsonObject) {
    val tab = remember { mutableStateOf(LiveTab.OVERVIEW) }
    Column(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Emblem(string(payload, "emblem").ifEmpty { string(payload, "tag") }, Color(0xFF000000 or long(payload, "primaryColor")), 36, "guild-emblem")
            Column {
                Title("${string(payload, "name")} [${string(payload, "tag")}]")
                Muted("Уровень ${long(payload, "level")}")
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            for (t in LiveTab.entries) CubeButton(t.title, t.icon, tab.value == t) { tab.value = t }
        }
        Box(Modifier.weight(1f).fillMaxWidth()) {
            when (tab.value) {
                LiveTab.OVERVIEW -> OverviewPage(payload)
                LiveTab.MEMBERS -> MembersPage(payload)
                LiveTab.ROLES -> RolesPage(payload)
                LiveTab.MISSIONS -> MissionsPage(payload)
                LiveTab.DEVELOPMENT -> GuildDevelopmentTab(payload)
                LiveTab.CUSTOMIZATION -> CustomizationPage(payload)
                LiveTab.TREASURY -> TreasuryPage(payload)
                LiveTab.WARPS -> WarpsPage(payload)
                LiveTab.ALLIANCES -> AlliancesPage(payload)
                LiveTab.SETTINGS -> SettingsPage(payload)
            }
        }
    }
}

@Composable
private fun OverviewPage(payload: JsonObject) {
    val tiles = listOf(
        OverviewTile("Уровень", long(payload, "level").toString(), "star", CubeStyle.accent),
        OverviewTile("Участники", rows(payload, "members").size.toString(), "users", CubeStyle.success),
        OverviewTile("Казна", "${long(payload, "bank")} ₱", "wallet", CubeStyle.gold),
        OverviewTile("Звёзды", long(payload, "stars").toString(), "sparkles", CubeStyle.purple),
    )
    val message = remember { mutableStateOf("") }
    Page {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            for (t in tiles) {
                val shape = RoundedCornerShape(8.dp)
                Column(Modifier.width(150.dp).background(t.color.copy(alpha = 0.12f), shape).border(1.dp, t.color.copy(alpha = 0.5f), shape).padding(8.dp)) {
                    Muted(t.title)
                    Text(t.value, color = t.color, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        if (string(payload, "notice").isNotEmpty()) Text(string(payload, "notice"), color = CubeStyle.text, fontSize = 12.sp)
        Muted("Чат гильдии")
        for (m in GuildClientState.chat()) {
            val o = m.asJsonObject
            Text("${string(o, "sender")}: ${string(o, "message")}", color = CubeStyle.text, fontSize = 11.sp)
        }
        Buttons {
            Field(message, "Сообщение", Modifier.width(360.dp))
            CubeButton("Отправить", "send") { GuildClientState.sendChat(message.value); message.value = "" }
            CubeButton("Покинуть гильдию", "logout", danger = true) { GuildClientState.leave() }
        }
    }
}

@Composable
private fun MembersPage(payload: JsonObject) {
    val player = remember { mutableStateOf("") }
    Page {
        for (m in rows(payload, "members")) {
            val id = string(m, "playerId")
            Line({
                CubeButton("Исключить", "close") { GuildClientState.kick(id) }
                CubeButton("Бан", "block", danger = true) { GuildClientState.ban(id, "") }
                CubeButton("Передать", "crown") { GuildClientState.transferOwner(id, string(m, "name"), long(payload, "transferMoneyCost"), long(payload, "transferStarCost")) }
            }) {
                Text(string(m, "name"), color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Muted(string(m, "role"))
            }
        }
        for (a in rows(payload, "applications")) {
            val id = string(a, "id")
            Line({
                CubeButton("Принять", "check", primary = true) { GuildClientState.resolveApplication(id, true) }
                CubeButton("Отклонить", "close") { GuildClientState.resolveApplication(id, false) }
            }) { Text("Заявка: ${string(a, "name")}", color = CubeStyle.text, fontSize = 12.sp) }
        }
        for (b in rows(payload, "bans")) {
            val id = string(b, "playerId")
            Line({ CubeButton("Разбанить", "check") { GuildClientState.unban(id) } }) { Muted("Бан: ${string(b, "name")}") }
        }
        Buttons {
            Field(player, "Игрок")
            CubeButton("Пригласить", "plus") { GuildClientState.invite(player.value) }
        }
    }
}

@Composable
private fun RolesPage(payload: JsonObject) {
    val name = remember { mutableStateOf("") }
    Page {
        val roles = rows(payload, "roles")
        for (r in roles) {
            val id = string(r, "id")
            Line({
                CubeButton("Удалить", "trash", danger = true) { GuildClientState.deleteRole(id) }
            }) {
                Text(string(r, "name"), color = Color(0xFF000000 or long(r, "color")), fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Muted(words(r, "permissions").joinToString(", "))
            }
        }
        Buttons {
            Field(name, "Новая роль")
            CubeButton("Создать", "plus") { GuildClientState.createRole(name.value, 0xFFFFFF, JsonArray(), false) }
            CubeButton("Место для роли", "plus") { GuildClientState.buyRoleSlot(long(payload, "roleSlotPrice")) }
        }
    }
}

@Composable
private fun MissionsPage(payload: JsonObject) = Page {
    for (m in rows(payload, "missions")) {
        val id = string(m, "templateId")
        Line({
            if (flag(m, "completed") && !flag(m, "claimed")) CubeButton("Забрать", "gift", primary = true) { GuildClientState.claimMission(id) }
        }) {
            Text(string(m, "title"), color = CubeStyle.text, fontSize = 12.sp)
            Muted("${long(m, "progress")} / ${long(m, "goal")}")
        }
    }
}

@Composable
private fun CustomizationPage(payload: JsonObject) = Page {
    for (s in rows(payload, "styles")) {
        val id = string(s, "id")
        Line({
            CubeButton(if (flag(s, "owned")) "Применить" else "Купить", "check", flag(s, "selected")) {
                GuildClientState.selectCustomization(id, string(s, "title"), long(s, "money"), long(s, "stars"), flag(s, "owned"))
            }
        }) { Text(string(s, "title"), color = CubeStyle.text, fontSize = 12.sp) }
    }
}

@Composable
private fun TreasuryPage(payload: JsonObject) {
    val amount = remember { mutableStateOf("") }
    val fee = remember { mutableStateOf(long(payload, "fee").toString()) }
    val perMember = remember { mutableStateOf(long(payload, "perMember").toString()) }
    val filter = remember { mutableStateOf(LedgerFilter.ALL) }
    Page {
        Title("Казна: ${long(payload, "bank")} ₱")
        Buttons {
            Field(amount, ComposableSingletonsGuildTreasuryTab.`lambda$-363277367`)
            CubeButton("Внести", "plus", primary = true) { amount.value.toLongOrNull()?.let { GuildClientState.deposit(it) } }
            CubeButton("Снять", "minus") { amount.value.toLongOrNull()?.let { GuildClientState.withdraw(it) } }
        }
        Buttons {
            Field(fee, ComposableSingletonsGuildTreasuryTab.`lambda$-443284740`, Modifier.width(300.dp))
            Field(perMember, ComposableSingletonsGuildTreasuryTab.`lambda$508199295`)
            CubeButton("Сохранить", "check") {
                val values = JsonObject()
                values.addProperty("fee", fee.value.toLongOrNull() ?: -1)
                values.addProperty("perMember", perMember.value.toLongOrNull() ?: 0)
                GuildClientState.updateEconomy(values)
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            for (f in LedgerFilter.entries) CubeButton(f.title, null, filter.value == f) { filter.value = f }
        }
        for (e in rows(payload, "ledger")) {
            val sum = long(e, "amount")
            if (filter.value == LedgerFilter.INCOME && sum < 0 || filter.value == LedgerFilter.EXPENSE && sum >= 0) continue
            Line { Text("${if (sum >= 0) "+" else ""}$sum ₱", color = if (sum >= 0) CubeStyle.success else CubeStyle.danger, fontSize = 12.sp); Muted(string(e, "reason")) }
        }
    }
}

@Composable
private fun WarpsPage(payload: JsonObject) {
    val name = remember { mutableStateOf("") }
    Page {
        for (w in rows(payload, "warps")) {
            val id = string(w, "id")
            Line({
                CubeButton("Телепорт", "map-pin", primary = true) { GuildClientState.useWarp(id) }
                CubeButton("↑") { GuildClientState.moveWarp(id, -1) }
                CubeButton("↓") { GuildClientState.moveWarp(id, 1) }
                CubeButton("Удалить", "trash", danger = true) { GuildClientState.deleteWarp(id) }
            }) { Text(string(w, "name"), color = CubeStyle.text, fontSize = 12.sp) }
        }
        Buttons {
            Field(name, "Название варпа")
            CubeButton("Создать здесь", "plus") { GuildClientState.createWarp(name.value) }
        }
    }
}

@Composable
private fun AlliancesPage(payload: JsonObject) {
    val page = remember { mutableStateOf(AlliancePage.HOME) }
    val guildId = remember { mutableStateOf("") }
    val alliances = rows(payload, "alliances")
    Page {
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            for (p in AlliancePage.entries) CubeButton(allianceTitle(p), null, page.value == p) { page.value = p }
        }
        when (page.value) {
            AlliancePage.HOME -> Muted("Союзов: ${alliances.count { string(it, "status") == "ACTIVE" }} · предложений: ${alliances.count { string(it, "status") == "PENDING" }}")
            AlliancePage.ACTIVE -> for (a in alliances.filter { string(it, "status") == "ACTIVE" }) {
                val id = string(a, "id")
                Line({ CubeButton("Расторгнуть", "close", danger = true) { GuildClientState.removeAlliance(id) } }) { Text(string(a, "name"), color = CubeStyle.text, fontSize = 12.sp) }
            }
            AlliancePage.REQUESTS -> for (a in alliances.filter { string(it, "status") == "PENDING" }) {
                val id = string(a, "id")
                Line({
                    CubeButton("Принять", "check", primary = true) { GuildClientState.respondAlliance(id, true) }
                    CubeButton("Отклонить", "close") { GuildClientState.respondAlliance(id, false) }
                }) { Text(string(a, "name"), color = CubeStyle.text, fontSize = 12.sp) }
            }
            AlliancePage.SEARCH -> Buttons {
                Field(guildId, "Id гильдии")
                CubeButton("Предложить союз", "hand") { GuildClientState.requestAlliance(guildId.value) }
            }
        }
    }
}

private fun allianceTitle(page: AlliancePage): String = when (page) {
    AlliancePage.HOME -> "Союзы"
    AlliancePage.ACTIVE -> "Действующие"
    AlliancePage.REQUESTS -> "Предложения"
    AlliancePage.SEARCH -> "Предложить"
}

@Composable
private fun SettingsPage(payload: JsonObject) {
    val notice = remember { mutableStateOf(string(payload, "notice")) }
    val rename = remember { mutableStateOf("") }
    val description = remember { mutableStateOf(string(payload, "description")) }
    val policy = string(payload, "joinPolicy")
    Page {
        Muted("Вступление")
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            for (p in JoinPolicy.entries) CubeButton(policyTitle(p.name), null, policy == p.name) { GuildClientState.setJoinPolicy(p.name) }
        }
        Buttons {
            Field(notice, "Сообщение при входе", Modifier.width(360.dp))
            CubeButton("Сохранить", "check") { GuildClientState.setLoginNotice(notice.value) }
        }
        Buttons {
            Field(description, "Описание", Modifier.width(360.dp))
            CubeButton("Сохранить", "check") {
                GuildClientState.updateProfile(description.value, string(payload, "emblem"), long(payload, "primaryColor").toInt(), long(payload, "accentColor").toInt(), policy)
            }
        }
        Buttons {
            Field(rename, "Новое название")
            CubeButton("Переименовать", "edit") { GuildClientState.renameGuild(rename.value, long(payload, "renameCost")) }
        }
        CubeButton("Архивировать гильдию", "trash", danger = true) { GuildClientState.archive() }
    }
}
