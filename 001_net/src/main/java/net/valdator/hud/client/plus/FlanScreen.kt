/*
 * Claim screen that draws FlanContent; Escape on a Claim page steps back to the hub. FlanContent
 * shows FlanClientState's page: the hub (claim blocks, limits, the claim under the player and the
 * player's claims, each opening its claim page) or one claim (summary, sub-claims and tabs for
 * permissions, groups, members and enter/leave messages). Every edit goes to the server through
 * flanRequest with the claim id; the server answers with a fresh flan.claim and a toast.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.minecraft.class_310
import net.valdator.hud.client.expedition.AmbientParticles
import net.valdator.hud.client.expedition.ExpButton
import net.valdator.hud.client.expedition.ExpCard
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.NativeItem
import net.valdator.hud.client.expedition.Pill
import net.valdator.hud.client.expedition.StatBar
import net.valdator.hud.client.expedition.UiSounds
import net.valdator.hud.client.ui.CubeButton
import net.valdator.hud.client.ui.CubeFonts
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType

class FlanScreen : PlusScreenBase() {

    override fun onEscape(): Boolean {
        if (FlanClientState.page == FlanPage.Claim) {
            FlanClientState.backToHub()
            // True marks Escape handled; on Hub, false leaves it to PlusScreenBase.
            return true
        }
        return false
    }

    @Composable
    override fun content() {
        FlanContent()
    }
}

private val FlanGreen = Color(0xFF4FD6A0)
private val FlanBlue = Color(0xFF7CC4FF)
private val FlanGold = Color(0xFFFFC34A)

/** Tabs of the claim page, in FlanClientState.tab order. */
private val FlanTabs = listOf("Права" to "shield", "Группы" to "users", "Участники" to "user", "Сообщения" to "message")

/** A permission state: above zero allowed, zero denied, below zero left to the default. */
private fun permColor(state: Int) = when {
    state > 0 -> CubeStyle.success
    state == 0 -> CubeStyle.danger
    else -> CubeStyle.muted
}

private fun permLabel(state: Int) = when {
    state > 0 -> "Да"
    state == 0 -> "Нет"
    else -> "—"
}

/** Next state on a click: allowed, then denied, then default, then allowed again. */
private fun nextPerm(state: Int) = when {
    state > 0 -> 0
    state == 0 -> -1
    else -> 1
}

@Composable
fun FlanContent() {
    MaterialTheme(typography = Typography(defaultFontFamily = CubeFonts.minecraft)) {
        Box(
            Modifier.fillMaxSize()
                .background(Brush.verticalGradient(listOf(Color(0xCC05070B), Color(0xB0090D12), Color(0xCC05070B))))
        ) {
            AmbientParticles(FlanGreen, 26)
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(Modifier.width(980.dp).height(644.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    val claimPage = FlanClientState.page == FlanPage.Claim
                    Row(Modifier.fillMaxWidth().height(48.dp), verticalAlignment = Alignment.CenterVertically) {
                        CubeIcon("castle", FlanGreen, 30.dp)
                        Spacer(Modifier.width(10.dp))
                        Column(Modifier.weight(1f)) {
                            Text("ПРИВАТЫ", color = CubeStyle.text, fontSize = 17.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                            Text(
                                if (claimPage) FlanClientState.claim?.summary?.name ?: "Загружаем приват…" else "Ваши территории и блоки привата",
                                color = CubeStyle.muted, fontSize = CubeType.caption, maxLines = 1,
                            )
                        }
                        if (claimPage) {
                            CubeButton("К списку", icon = "arrow-left", onClick = {
                                UiSounds.play(UiSounds.Kind.CLICK)
                                FlanClientState.backToHub()
                            })
                            Spacer(Modifier.width(8.dp))
                        }
                        CubeButton("Закрыть", icon = "close", onClick = {
                            UiSounds.play(UiSounds.Kind.CLICK)
                            class_310.method_1551().method_1507(null)
                        })
                    }
                    Box(Modifier.weight(1f).fillMaxWidth()) {
                        val hub = FlanClientState.hub
                        val claim = FlanClientState.claim
                        when {
                            claimPage && claim != null -> ClaimPage(claim)
                            !claimPage && hub != null -> HubPage(hub)
                            else -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                Text("Загружаем…", color = CubeStyle.muted, fontSize = 11.sp)
                            }
                        }
                    }
                }
            }
            PlusToastHost(FlanClientState.toast)
        }
    }
}

@Composable
private fun HubPage(hub: FlanHub) {
    Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        Column(Modifier.width(330.dp).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            ExpPanel(Modifier.fillMaxWidth(), FlanGreen, padding = 14.dp) {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("Блоки привата", color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    StatBar(
                        "Занято",
                        if (hub.total <= 0) 0f else hub.used.toFloat() / hub.total,
                        "${hub.used} / ${hub.total}",
                        FlanGreen,
                    )
                    FlanLine("Свободно", "${hub.remaining}", FlanGreen)
                    FlanLine("Базовые + купленные", "${hub.base} + ${hub.extra}", CubeStyle.text)
                    FlanLine("Максимум", "${hub.max}", CubeStyle.text)
                    FlanLine("Минимальная площадь", "${hub.min}", CubeStyle.text)
                    FlanLine("Приватов не больше", "${hub.maxClaims}", CubeStyle.text)
                    if (hub.cooldown > 0) FlanLine("Перезарядка", fmtClock(hub.cooldown), FlanGold)
                }
            }
            ExpPanel(Modifier.fillMaxWidth().weight(1f), CubeStyle.border, padding = 14.dp) {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("Вы здесь", color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    Text("${hub.x}, ${hub.z} · ${hub.dim.substringAfter(':')}", color = CubeStyle.muted, fontSize = CubeType.caption)
                    val here = hub.here
                    if (here == null) {
                        Text("Ничья территория", color = FlanGreen, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    } else {
                        Text(here.summary.name, color = CubeStyle.text, fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                        Text("Владелец: ${here.owner}", color = CubeStyle.muted, fontSize = CubeType.caption, maxLines = 1)
                        Pill(if (here.access) "Есть доступ" else "Нет доступа", if (here.access) CubeStyle.success else CubeStyle.danger, compact = true)
                        if (here.access) ExpButton("Открыть", Modifier.fillMaxWidth(), "settings", height = 32.dp, accent = FlanGreen,
                            onClick = { FlanClientState.openClaim(here.summary.id) })
                    }
                }
            }
        }
        Column(Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            ExpPanel(Modifier.fillMaxWidth().weight(1f), FlanGreen, padding = 14.dp) {
                Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Мои приваты · ${hub.claims.size}", color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    if (hub.claims.isEmpty()) Text("У вас пока нет приватов", color = CubeStyle.muted, fontSize = 11.sp)
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        items(hub.claims, key = { it.id }) { c -> ClaimRow(c) { FlanClientState.openClaim(c.id) } }
                    }
                }
            }
            ExpPanel(Modifier.fillMaxWidth(), FlanBlue, padding = 12.dp) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    Box(Modifier.weight(1f)) { ToolRow("flan-claim-item", hub.claimItem, "Выделение", "ПКМ по двум углам — новый приват") }
                    Box(Modifier.weight(1f)) { ToolRow("flan-inspect-item", hub.inspectItem, "Осмотр", "ПКМ по блоку — чей это приват") }
                }
            }
        }
    }
}

@Composable
private fun ToolRow(key: String, item: String, title: String, hint: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(36.dp), contentAlignment = Alignment.Center) { if (item.isNotBlank()) NativeItem(key, item, 30.dp) }
        Spacer(Modifier.width(8.dp))
        Column {
            Text(title, color = CubeStyle.text, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            Text(hint, color = CubeStyle.muted, fontSize = CubeType.caption, maxLines = 1)
        }
    }
}

@Composable
private fun ClaimRow(c: FlanSummary, onClick: () -> Unit) {
    ExpCard(Modifier.fillMaxWidth().height(58.dp), FlanGreen, true, cornerRadius = 10.dp, onClick = {
        UiSounds.play(UiSounds.Kind.CLICK)
        onClick()
    }) {
        Row(Modifier.fillMaxSize().padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            CubeIcon("castle", FlanGreen, 22.dp)
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(c.name, color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text("${c.x1}, ${c.z1} → ${c.x2}, ${c.z2} · ${c.width}×${c.depth} · ${c.dim.substringAfter(':')}",
                    color = CubeStyle.muted, fontSize = CubeType.caption, maxLines = 1)
            }
            Text("${c.area} бл.", color = FlanGreen, fontSize = CubeType.caption, fontWeight = FontWeight.Bold)
            Spacer(Modifier.width(8.dp))
            if (c.subs > 0) { Pill("Подприваты: ${c.subs}", FlanBlue, compact = true); Spacer(Modifier.width(4.dp)) }
            if (c.members > 0) { Pill("Участники: ${c.members}", FlanGold, compact = true); Spacer(Modifier.width(4.dp)) }
            if (c.admin) Pill("Админ", CubeStyle.danger, compact = true)
            else if (!c.mine) Pill("Чужой", CubeStyle.muted, compact = true)
        }
    }
}

@Composable
private fun ClaimPage(claim: FlanClaim) {
    val s = claim.summary
    Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        Column(Modifier.width(300.dp).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            ExpPanel(Modifier.fillMaxWidth(), FlanGreen, padding = 14.dp) {
                Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
                    Text(s.name, color = CubeStyle.text, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    FlanLine("Владелец", claim.owner, CubeStyle.text)
                    FlanLine("Углы", "${s.x1}, ${s.z1} → ${s.x2}, ${s.z2}", CubeStyle.text)
                    FlanLine("Размер", "${s.width}×${s.depth} · ${s.area} бл.", FlanGreen)
                    FlanLine("Мир", s.dim.substringAfter(':'), CubeStyle.text)
                    if (claim.isSub) FlanLine("Подприват", claim.parent.ifBlank { "да" }, FlanBlue)
                    claim.home?.takeIf { it.size >= 3 }?.let { FlanLine("Дом", "${it[0]}, ${it[1]}, ${it[2]}", CubeStyle.text) }
                    if (claim.canTeleport) {
                        ExpButton(
                            if (claim.tpOff) "Телепорт выключен" else "Телепорт",
                            Modifier.fillMaxWidth(), "map", enabled = !claim.tpOff, height = 32.dp, accent = FlanBlue,
                            onClick = { flanRequest("flan.tp") { addProperty("id", s.id) } },
                        )
                    }
                }
            }
            ExpPanel(Modifier.fillMaxWidth().weight(1f), FlanBlue, padding = 12.dp) {
                Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("Подприваты · ${claim.subs.size}", color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    if (claim.subs.isEmpty()) Text("Нет подприватов", color = CubeStyle.muted, fontSize = CubeType.caption)
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        items(claim.subs, key = { it.id }) { sub ->
                            Row(
                                Modifier.fillMaxWidth().clip(RoundedCornerShape(6.dp)).background(Color(0x33000000))
                                    .clickable { FlanClientState.openClaim(sub.id) }.padding(horizontal = 8.dp, vertical = 5.dp),
                            ) {
                                Text(sub.name, Modifier.weight(1f), color = CubeStyle.text, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                Text("${sub.area} бл.", color = FlanBlue, fontSize = CubeType.caption)
                            }
                        }
                    }
                }
            }
        }
        Column(Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FlanTabs.forEachIndexed { i, (label, icon) ->
                    PlusTab(label, icon, FlanClientState.tab == i, FlanGreen, width = 140) { FlanClientState.tab = i }
                }
            }
            ExpPanel(Modifier.fillMaxWidth().weight(1f), FlanGreen, padding = 12.dp) {
                when (FlanClientState.tab) {
                    1 -> GroupsTab(claim)
                    2 -> MembersTab(claim)
                    3 -> TextsTab(claim)
                    else -> PermsTab(claim)
                }
            }
        }
    }
}

/** The claim's own permissions, grouped as in the FlanPerms catalogue. */
@Composable
private fun PermsTab(claim: FlanClaim) {
    val byPath = claim.perms.associateBy { FlanPerms.path(it.id) }
    val known = FlanPerms.groups.flatMap { it.ids }.toSet() + FlanPerms.territory
    val sections = FlanPerms.groups.map { g -> g.title to g.ids.mapNotNull { byPath[it] } } +
        listOf("Территория" to FlanPerms.territory.mapNotNull { byPath[it] }) +
        listOf("Другие моды" to claim.perms.filter { FlanPerms.path(it.id) !in known })
    LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        if (!claim.canPerms) item { Text("Вы можете только смотреть права", color = FlanGold, fontSize = CubeType.caption) }
        for ((title, perms) in sections) {
            if (perms.isEmpty()) continue
            item(key = "t:$title") { Text(title, color = FlanGreen, fontSize = 11.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 6.dp)) }
            items(perms, key = { "p:" + it.id }) { p ->
                // A locked permission is forced by the server and shows its forced value.
                val state = if (p.locked) (if (p.lockedValue) 1 else 0) else p.state
                PermRow(p.id, state, claim.canPerms && !p.locked, p.locked, p.global) {
                    flanRequest("flan.perm") { addProperty("id", claim.summary.id); addProperty("perm", p.id); addProperty("state", nextPerm(p.state)) }
                }
            }
        }
    }
}

@Composable
private fun PermRow(id: String, state: Int, editable: Boolean, locked: Boolean, global: Boolean, onClick: () -> Unit) {
    val info = FlanPerms.of(id)
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(6.dp)).background(Color(0x33000000))
            .clickable(enabled = editable) { UiSounds.play(UiSounds.Kind.CLICK); onClick() }
            .padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CubeIcon(info.icon, CubeStyle.muted, 14.dp)
        Spacer(Modifier.width(8.dp))
        Column(Modifier.weight(1f)) {
            Text(info.label, color = CubeStyle.text, fontSize = 11.sp, maxLines = 1)
            Text(info.hint, color = CubeStyle.muted, fontSize = 8.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        if (global) { Pill("Глоб.", FlanBlue, compact = true); Spacer(Modifier.width(4.dp)) }
        if (locked) { CubeIcon("lock", CubeStyle.muted, 12.dp); Spacer(Modifier.width(4.dp)) }
        Text(permLabel(state), color = permColor(state), fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}

/** Permission groups: a preset row per group and the group's own permission values. */
@Composable
private fun GroupsTab(claim: FlanClaim) {
    var open by remember(claim.summary.id) { mutableStateOf(claim.groups.firstOrNull()?.name ?: "") }
    var newGroup by remember(claim.summary.id) { mutableStateOf("") }
    val id = claim.summary.id
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        if (claim.canPerms) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FlanField(newGroup, { newGroup = it.filter { c -> c.isLetterOrDigit() || c == '_' } }, "Новая группа", Modifier.weight(1f), 16)
                ExpButton("Создать", Modifier.width(140.dp), "plus", enabled = newGroup.isNotBlank(), height = 32.dp, accent = FlanGreen, onClick = {
                    flanRequest("flan.group.create") { addProperty("id", id); addProperty("group", newGroup) }
                    newGroup = ""
                })
            }
        }
        if (claim.groups.isEmpty()) Text("Групп пока нет", color = CubeStyle.muted, fontSize = 11.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            for (g in claim.groups) Box(Modifier.clickable { open = g.name }) {
                Pill(g.name, if (g.name == open) FlanGreen else CubeStyle.muted, compact = true, highlighted = g.name == open)
            }
        }
        val group = claim.groups.firstOrNull { it.name == open } ?: return@Column
        if (claim.canPerms) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                for ((preset, title, desc) in FlanPerms.presets) {
                    ExpCard(Modifier.weight(1f).height(56.dp), FlanBlue, true, cornerRadius = 8.dp, onClick = {
                        flanRequest("flan.group.preset") { addProperty("id", id); addProperty("group", group.name); addProperty("preset", preset) }
                    }) {
                        Column(Modifier.fillMaxSize().padding(6.dp)) {
                            Text(title, color = CubeStyle.text, fontSize = 10.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                            Text(desc, color = CubeStyle.muted, fontSize = 8.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                    }
                }
                ExpButton("Удалить", Modifier.width(110.dp), "x", height = 56.dp, accent = CubeStyle.danger, onClick = {
                    flanRequest("flan.group.delete") { addProperty("id", id); addProperty("group", group.name) }
                })
            }
        }
        LazyColumn(Modifier.fillMaxWidth().weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            for (g in FlanPerms.groups) {
                item(key = "t:" + g.title) { Text(g.title, color = FlanGreen, fontSize = 11.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 6.dp)) }
                items(g.ids, key = { "g:$it" }) { perm ->
                    // A permission the group does not name is left to the default.
                    val state = group.perms.entries.firstOrNull { FlanPerms.path(it.key) == perm }?.value ?: -1
                    PermRow(perm, state, claim.canPerms, false, false) {
                        flanRequest("flan.group.perm") { addProperty("id", id); addProperty("group", group.name); addProperty("perm", perm); addProperty("state", nextPerm(state)) }
                    }
                }
            }
        }
    }
}

/** Members with their group; online players who are not members can be added. */
@Composable
private fun MembersTab(claim: FlanClaim) {
    val id = claim.summary.id
    val groups = claim.groups.map { it.name }
    LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        item { Text("Участники · ${claim.members.size}", color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold) }
        if (claim.members.isEmpty()) item { Text("В привате никого нет", color = CubeStyle.muted, fontSize = 11.sp) }
        items(claim.members, key = { "m:" + it.id }) { m ->
            FlanMemberRow(m, groups, claim.canPerms,
                setGroup = { g -> flanRequest("flan.member.group") { addProperty("id", id); addProperty("player", m.id); addProperty("group", g) } },
                remove = { flanRequest("flan.member.remove") { addProperty("id", id); addProperty("player", m.id) } })
        }
        val members = claim.members.map { it.name }.toSet()
        val candidates = claim.online.filter { it !in members && it != claim.owner }
        if (claim.canPerms && candidates.isNotEmpty() && groups.isNotEmpty()) {
            item { Text("Игроки онлайн", color = FlanGreen, fontSize = 11.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 8.dp)) }
            items(candidates, key = { "o:$it" }) { name ->
                Row(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(6.dp)).background(Color(0x33000000)).padding(horizontal = 8.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(name, Modifier.weight(1f), color = CubeStyle.text, fontSize = 11.sp, maxLines = 1)
                    ExpButton("Добавить в «${groups.first()}»", Modifier.width(220.dp), "plus", height = 26.dp, accent = FlanGreen, onClick = {
                        flanRequest("flan.member.add") { addProperty("id", id); addProperty("player", name); addProperty("group", groups.first()) }
                    })
                }
            }
        }
    }
}

/** One member: a click on the group moves the member to the next group; the cross removes them. */
@Composable
private fun FlanMemberRow(m: FlanMember, groups: List<String>, editable: Boolean, setGroup: (String) -> Unit, remove: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(6.dp)).background(Color(0x33000000)).padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CubeIcon("user", CubeStyle.muted, 14.dp)
        Spacer(Modifier.width(8.dp))
        Text(m.name, Modifier.weight(1f), color = CubeStyle.text, fontSize = 11.sp, maxLines = 1)
        Box(Modifier.clickable(enabled = editable && groups.isNotEmpty()) {
            val i = groups.indexOf(m.group)
            setGroup(groups[(i + 1) % groups.size])
        }) { Pill(m.group.ifBlank { "без группы" }, FlanBlue, compact = true) }
        if (editable) {
            Spacer(Modifier.width(6.dp))
            Box(Modifier.size(22.dp).clickable { remove() }, contentAlignment = Alignment.Center) { CubeIcon("x", CubeStyle.danger, 14.dp) }
        }
    }
}

/** Titles shown when a player enters or leaves the claim. */
@Composable
private fun TextsTab(claim: FlanClaim) {
    val key = claim.summary.id
    var enterTitle by remember(key, claim.enterTitle) { mutableStateOf(claim.enterTitle) }
    var enterSub by remember(key, claim.enterSub) { mutableStateOf(claim.enterSub) }
    var leaveTitle by remember(key, claim.leaveTitle) { mutableStateOf(claim.leaveTitle) }
    var leaveSub by remember(key, claim.leaveSub) { mutableStateOf(claim.leaveSub) }
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("При входе", color = FlanGreen, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        FlanField(enterTitle, { enterTitle = it }, "Заголовок", Modifier.fillMaxWidth(), 48)
        FlanField(enterSub, { enterSub = it }, "Подзаголовок", Modifier.fillMaxWidth(), 64)
        Text("При выходе", color = FlanGreen, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        FlanField(leaveTitle, { leaveTitle = it }, "Заголовок", Modifier.fillMaxWidth(), 48)
        FlanField(leaveSub, { leaveSub = it }, "Подзаголовок", Modifier.fillMaxWidth(), 64)
        Spacer(Modifier.weight(1f))
        if (!claim.canText) Text("Менять сообщения может только владелец", color = FlanGold, fontSize = CubeType.caption)
        ExpButton("Сохранить", Modifier.width(220.dp), "check", enabled = claim.canText, height = 36.dp, accent = FlanGreen, onClick = {
            flanRequest("flan.text") {
                addProperty("id", key)
                addProperty("enterTitle", enterTitle); addProperty("enterSub", enterSub)
                addProperty("leaveTitle", leaveTitle); addProperty("leaveSub", leaveSub)
            }
        })
    }
}

@Composable
private fun FlanLine(label: String, value: String, color: Color) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = CubeStyle.muted, fontSize = CubeType.caption, maxLines = 1)
        Text(value, color = color, fontSize = CubeType.caption, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}
