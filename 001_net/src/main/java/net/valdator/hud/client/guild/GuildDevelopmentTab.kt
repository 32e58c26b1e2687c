
/*
 * Turns a guild JSON object into an interactive development tree. buildNodes collects perks,
 * development offers and an optional furnace item into DevNode objects, and layoutNodes writes
 * their x and y positions branch by branch. GuildDevelopmentTab shows them in a pannable, zoomable
 * canvas beside a detail panel for the selected node. stateOf works out each node's state (opened,
 * active, available, locked) on every use from sets read out of the guild's perks, shopClaims and
 * timedBonuses arrays, and lockReason gives the first unmet condition. Zoom, pan, viewport size,
 * branch filter and selected id live in remembered state in the tab and travel down as values plus
 * setter lambdas; fit resets zoom and pan whenever the filter or viewport size changes, and
 * actions go out through GuildClientState.
 */
package net.valdator.hud.client.guild

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.NumberFormat
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min
import net.valdator.hud.client.ui.CubeBadge
import net.valdator.hud.client.ui.CubeButton
import net.valdator.hud.client.ui.CubeDimens
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType

/**
 * Order matters here: it sets the top-to-bottom order of branch rows in layoutNodes and the order
 * of the filter buttons, and the first entry is what branchOf returns for an unknown id.
 * buildNodes drops any node whose branch id is not listed here.
 */
private val devBranches: List<DevBranch> = listOf(
    DevBranch("COMMUNITY", "Участники", CubeStyle.success, "users"),
    DevBranch("UTILITY", "Варпы", CubeStyle.accent, "map-pin"),
    DevBranch("EFFECTS", "Эффекты", CubeStyle.purple, "sparkles"),
    DevBranch("COBBLEMON", "Покемоны", CubeStyle.warning, "circle"),
    DevBranch("ECONOMY", "Экономика", CubeStyle.gold, "wallet"),
    DevBranch("BATTLE", "Сражения", CubeStyle.danger, "sword")
)

private const val NODE_W = 196f
private const val NODE_H = 66f
private const val GAP_X = 46f
private const val GAP_Y = 14f
private const val LABEL_W = 118f
private const val BRANCH_GAP = 26f
private const val PAD = 20f
/**
 * MIN_ZOOM and MAX_ZOOM bound the header's zoom buttons; wheel zoom in zoomOnScroll uses the same
 * 0.25..1.6 range written as literals, while fit stays within 0.25..1.
 */
private const val MIN_ZOOM = 0.25f
private const val MAX_ZOOM = 1.6f

// Development tab: resource header, zoom and fit controls, branch filters and the node canvas.
@Composable
fun GuildDevelopmentTab(guild: JsonObject) {
    // Nodes are rebuilt only when guild changes as a remember key; layoutNodes later writes
    // positions into these same objects.
    val nodes = remember(guild) { buildNodes(guild) }
    // byId always covers every node, not just the filtered branch, so depths, requirement titles
    // and links can reach nodes of other branches; with duplicate ids the later node wins.
    val byId = remember(nodes) { nodes.associateBy { it.id } }
    val branchFilter = remember { mutableStateOf("") }
    val filter = branchFilterValue(branchFilter)
    // Relaid whenever the filter changes; only the scoped nodes get new x and y, so coordinates on
    // hidden nodes are whatever an earlier layout left.
    val layout = remember(nodes, filter) {
        val scoped = if (filter.isBlank()) nodes else nodes.filter { it.branch == filter }
        layoutNodes(scoped, byId)
    }
    // These sets are rebuilt on every recomposition from the guild arrays; a missing array gives
    // an empty set, so nothing counts as unlocked, claimed or active.
    val unlocked = devArray(guild, "perks").map { devString(it.asJsonObject, "node_id") }.toSet()
    val claimed = devArray(guild, "shopClaims").map { devString(it.asJsonObject, "offer_id") }.toSet()
    val activeBoosts = devArray(guild, "timedBonuses").map { devString(it.asJsonObject, "bonus_type") }.toSet()
    val permissions = devArray(guild, "permissions")
    // Managing needs the literal MANAGE_PERKS entry; other permissions are ignored here, and
    // lockReason blocks every action without it.
    val canManage = permissions.any { it.asString == "MANAGE_PERKS" }
    val frozen = devString(guild, "status") == "FROZEN"
    val selectedId = remember { mutableStateOf("") }
    // An empty or unknown selected id falls back to the first built node, which is the first
    // catalog perk when there is one; the selection is not tied to the branch filter.
    val selected = byId[selectedIdValue(selectedId)] ?: nodes.firstOrNull()
    val zoom = remember { mutableFloatStateOf(1f) }
    // Starts at the same 12,12 offset that fit uses.
    val pan = remember { mutableStateOf(Offset(12f, 12f)) }
    val viewport = remember { mutableStateOf(IntSize.Zero) }
    val density = LocalDensity.current.density

    // Refits when the filter or the measured viewport size changes; a new guild alone keeps the
    // current zoom and pan. fit returns early until onSizeChanged has reported a non-zero size.
    LaunchedEffect(filter, viewportValue(viewport)) {
        fit(layout, density, viewport, zoom, pan)
    }

    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(CubeDimens.gap8)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("Древо развития гильдии", color = CubeStyle.text, fontSize = CubeType.title, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 1)
                Text("Перетаскивайте поле мышью, масштаб — колёсико. Выберите улучшение, чтобы увидеть условия.", color = CubeStyle.muted, fontSize = CubeType.caption, overflow = TextOverflow.Ellipsis, maxLines = 1)
            }
            ResourceChip("Очки", devInt(guild, "perkPointsAvailable").toString(), CubeStyle.success)
            Spacer(Modifier.width(CubeDimens.gap6))
            ResourceChip("Казна", devMoney(devLong(guild, "bank")) + " ₱", CubeStyle.gold)
            Spacer(Modifier.width(CubeDimens.gap6))
            ResourceChip("Звёзды", devMoney(devLong(guild, "stars")) + " ★", CubeStyle.purple)
            Spacer(Modifier.width(CubeDimens.gap8))
            // Each press moves zoom by 0.15 and stops at the bound, e.g. from 1 the + button gives
            // 1.15, 1.3, 1.45, then 1.6 capped; the 0.01 slack disables the button once float
            // steps land next to the limit. Button zoom scales about the layer's top-left corner
            // and does not re-clamp the pan.
            CubeButton("−", onClick = { setZoom(zoom, max(zoomValue(zoom) - 0.15f, MIN_ZOOM)) }, enabled = zoomValue(zoom) > MIN_ZOOM + 0.01f)
            Spacer(Modifier.width(CubeDimens.gap4))
            CubeButton("+", onClick = { setZoom(zoom, min(zoomValue(zoom) + 0.15f, MAX_ZOOM)) }, enabled = zoomValue(zoom) < MAX_ZOOM - 0.01f)
            Spacer(Modifier.width(CubeDimens.gap4))
            // Same fit call as the launched effect, using the layout of the current filter.
            CubeButton("Вписать", onClick = { fit(layout, density, viewport, zoom, pan) })
        }

        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(CubeDimens.gap4), verticalAlignment = Alignment.Top) {
            // The "all" count always spans every node, whatever the active filter.
            val all = countOpened(unlocked, claimed, activeBoosts, guild, byId, canManage, frozen, nodes)
            CubeButton("Все $all/${nodes.size}", active = filter.isBlank(), onClick = { setBranchFilter(branchFilter, "") })
            devBranches.forEach { branch ->
                val branchNodes = nodes.filter { it.branch == branch.id }
                // Branches with no nodes in this guild get no filter button.
                if (branchNodes.isNotEmpty()) {
                    // Clicking an already active branch keeps it selected; only the "Все" button
                    // clears the filter back to blank.
                    CubeButton(branch.title + " " + countOpened(unlocked, claimed, activeBoosts, guild, byId, canManage, frozen, branchNodes) + "/" + branchNodes.size, icon = branch.icon, active = filter == branch.id, onClick = { selectBranch(branch, branchFilter) })
                }
            }
        }

        // A missing key reads as 0, so the banner only shows for a positive count.
        val pending = devInt(guild, "pendingRewards")
        if (pending > 0) {
            Row(Modifier.fillMaxWidth().background(CubeStyle.warning.copy(alpha = 0.14f), RoundedCornerShape(CubeDimens.radiusControl)).border(1.dp, CubeStyle.warning.copy(alpha = 0.6f), RoundedCornerShape(CubeDimens.radiusControl)).padding(CubeDimens.gap8), verticalAlignment = Alignment.CenterVertically) {
                Text("Оплаченные награды: $pending. Освободите ячейки в инвентаре.", Modifier.weight(1f), color = CubeStyle.warning, fontSize = CubeType.body, overflow = TextOverflow.Ellipsis, maxLines = 2)
                Spacer(Modifier.width(CubeDimens.gap8))
                // The claim request is sent without local checks; the banner stays until the guild
                // data reports no pending rewards.
                CubeButton("Забрать", icon = "check", onClick = { GuildClientState.claimDevelopmentRewards() })
            }
        }

        BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) {
            // State holders are passed as MutableState objects so the canvas and its gesture
            // handlers can write zoom, pan, viewport and selection back into the tab.
            DevCanvas(layout, selected, unlocked, claimed, activeBoosts, guild, byId, canManage, frozen, viewport, zoom, pan, selectedId)
        }
    }
}

// The node canvas with the selected node's details and action beside it.
@Composable
private fun DevCanvas(
    layout: DevLayout, selected: DevNode?, unlocked: Set<String>, claimed: Set<String>, activeBoosts: Set<String>,
    guild: JsonObject, byId: Map<String, DevNode>, canManage: Boolean, frozen: Boolean,
    viewport: MutableState<IntSize>, zoom: MutableFloatState, pan: MutableState<Offset>, selectedId: MutableState<String>,
) {
    // The tree takes whatever width is left after the fixed 300 dp detail panel.
    Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(CubeDimens.gap8)) {
        devTreeContent(layout, selected, unlocked, claimed, activeBoosts, guild, byId, canManage, frozen, viewport, zoom, pan, selectedId, Modifier.weight(1f).fillMaxHeight())
        // The stateOf closure is remembered on the same seven inputs it captures, so DetailPanel
        // gets a new instance exactly when any of them changes.
        DetailPanel(Modifier.width(300.dp).fillMaxHeight(), selected, guild, byId, unlocked, canManage, frozen,
            remember(unlocked, claimed, activeBoosts, guild, byId, canManage, frozen) { GuildDevelopmentTabGuildDevelopmentTabClosure2x4x1x1x1(unlocked, claimed, activeBoosts, guild, byId, canManage, frozen) })
    }
}

// Draws a right-aligned label above a coloured value.
@Composable private fun ResourceChip(label: String, value: String, color: Color) {
    Column(horizontalAlignment = Alignment.End) {
        Text(label, color = CubeStyle.muted, fontSize = CubeType.caption, maxLines = 1)
        Text(value, color = color, fontSize = CubeType.body, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

// Pannable and zoomable panel showing the guild development tree: its connections,
// branch labels and node cards.

private const val NodeW = 196f

/**
 * NodeW and NodeH repeat the 196 by 66 dp card size that NodeCard draws and are used only to test
 * whether a card is near the viewport.
 */
private const val NodeH = 66f

/**
 * Receives zoom, pan and viewport as plain values and reports changes only through onZoom, onPan
 * and onViewport, so the owner's state decides what is drawn; stateOf decides each card's look and
 * each link's colour.
 */
@Composable
private fun TreeViewport(
    modifier: Modifier,
    layout: DevLayout,
    viewport: IntSize,
    selectedId: String?,
    zoom: Float,
    pan: Offset,
    onZoom: (Float) -> Unit,
    onPan: (Offset) -> Unit,
    onViewport: (IntSize) -> Unit,
    stateOf: (DevNode) -> NodeState,
    onSelect: (String) -> Unit,
) {
    val shape = RoundedCornerShape(CubeDimens.radiusPanel)
    // gesture closures read the latest values without being re-created each frame
    val latestZoom = remember { floatArrayOf(zoom) }
    // pointerInput(Unit) starts its gesture loop once and never restarts it, so the loop reads
    // zoom and pan through these arrays, which every recomposition overwrites with the current
    // values.
    latestZoom[0] = zoom
    val latestPan = remember { arrayOf(pan) }
    latestPan[0] = pan
    val density = LocalDensity.current.density
    // Holds content width and height in pixels (layout size times density), then viewport width
    // and height, for clampPan; refreshed on each recomposition for the same reason.
    val bounds = remember { FloatArray(4) }
    bounds[0] = layout.width * density
    bounds[1] = layout.height * density
    bounds[2] = viewport.width.toFloat()
    bounds[3] = viewport.height.toFloat()
    Box(
        modifier
            .clip(shape)
            .background(
                Brush.verticalGradient(listOf(CubeStyle.pit, Color(0xFF0B0719))),
                shape
            )
            .border(1.dp, CubeStyle.border, shape)
            .clipToBounds()
            .onSizeChanged(onViewport)
            .pointerInput(Unit) {
                // The new pan is stored in latestPan at once, so a run of drag events adds up even
                // before a recomposition copies the state back.
                detectDragGestures { change, drag ->
                    change.consume()
                    latestPan[0] = clampPan(bounds, latestPan[0] + drag, latestZoom[0])
                    onPan(latestPan[0])
                }
            }
            .onPointerEvent(PointerEventType.Scroll) {
                // zoomOnScroll gets clamping as a lambda so the pan it computes is checked against
                // the zoom it is about to apply, not the old one.
                zoomOnScroll(it, latestZoom, latestPan, { p, z -> clampPan(bounds, p, z) }, onPan, onZoom)
            },
        contentAlignment = Alignment.TopStart
    ) {
        // one graphics layer applies pan and zoom to the whole scene
        Box(
            Modifier
                .wrapContentSize(Alignment.TopStart, unbounded = true)
                .requiredSize(layout.width.dp, layout.height.dp)
                .graphicsLayer { panAndZoom(pan, zoom) }
        ) {
            // Drawn first so the links sit under the cards that follow in the same Box.
            Canvas(Modifier.fillMaxSize()) {
                drawTreeLinks(layout, stateOf)
            }
            // branch badges pinned to the left of their row
            layout.rows.forEach { (branch, top) ->
                Column(
                    Modifier.offset(20.dp, (top + 10f).dp).width(104.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    CubeIcon(branch.icon, branch.color, size = 20.dp)
                    Spacer(Modifier.height(CubeDimens.gap4))
                    Text(
                        branch.title, color = branch.color, fontSize = CubeType.label,
                        fontWeight = FontWeight.Bold, maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            // visible-node virtualization: only cards near the viewport compose
            val s = zoom * LocalDensity.current.density
            // Cards are kept if any part lies within 160 px outside the viewport. Example: with s
            // = 1 and an 800 px wide viewport, a card at sx = 1000 fails sx < 960 and is skipped,
            // while one at sx = 900 is composed.
            val margin = 160f
            layout.nodes.forEach { node ->
                val sx = node.x * s + pan.x
                val sy = node.y * s + pan.y
                // Before the first size report the width is 0 and every node composes, since there
                // is nothing to compare against.
                if (viewport.width > 0) {
                    val off = sx < viewport.width + margin && sx + NodeW * s > -margin &&
                        sy < viewport.height + margin && sy + NodeH * s > -margin
                    if (!off) return@forEach
                }
                // Keying by id keeps each card's composition and remembered click lambda with its
                // node as other cards enter or leave the visible set.
                key(node.id) {
                    val branch = branchOf(node.branch)
                    val state = stateOf(node)
                    val selected = node.id == selectedId
                    // Remembered per onSelect and node so the card gets the same lambda across
                    // recompositions.
                    val click = remember(onSelect, node) { { onSelect(node.id) } }
                    NodeCard(node, branch, state, selected, click)
                }
            }
        }
    }
}

// Draws the details of one development node and its action button.
@Composable
private fun DetailPanel(
    modifier: Modifier,
    node: DevNode?,
    guild: JsonObject,
    byId: Map<String, DevNode>,
    unlocked: Set<String>,
    canManage: Boolean,
    frozen: Boolean,
    stateOf: (DevNode) -> NodeState,
) {
    val shape = RoundedCornerShape(CubeDimens.radiusPanel)
    Column(
        modifier.clip(shape)
            .background(CubeStyle.raised, shape)
            .border(1.dp, CubeStyle.border, shape)
            .padding(CubeDimens.gap12)
    ) {
        // node is null only when the guild has no nodes at all, since the tab falls back to its
        // first node.
        if (node == null) {
            Text("В этой гильдии пока нет улучшений.", color = CubeStyle.muted, fontSize = CubeType.body)
            return@Column
        }
        val branch = branchOf(node.branch)
        val state = stateOf(node)
        // Worked out once here; it becomes the button text whenever the node is locked.
        val reason = lockReason(node, guild, unlocked, byId, canManage, frozen)

        Column(
            Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(CubeDimens.gap6),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                CubeIcon(nodeIcon(node, branch), branch.color, 20.dp)
                Spacer(Modifier.width(CubeDimens.gap8))
                Text(node.title, color = CubeStyle.text, fontSize = CubeType.title,
                    fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(CubeDimens.gap4), verticalAlignment = Alignment.Top) {
                CubeBadge(branch.title, branch.color)
                CubeBadge(
                    when (node.kind) {
                        NodeKind.PERK -> "Улучшение"
                        NodeKind.OFFER -> "Покупка"
                        NodeKind.FURNACE -> "Предмет"
                    },
                    CubeStyle.muted,
                )
            }
            Text(node.description, color = CubeStyle.textSoft, fontSize = CubeType.body)

            if (node.requires.isNotBlank()) {
                // The line is green when the required id is an unlocked perk or names a node whose
                // state is ACTIVE, amber otherwise; an id not in byId is shown raw.
                val ok = node.requires in unlocked || byId[node.requires]?.let { stateOf(it) == NodeState.ACTIVE } == true
                val needTitle = byId[node.requires]?.title ?: node.requires
                Text("Сначала: $needTitle", color = if (ok) CubeStyle.success else CubeStyle.warning,
                    fontSize = CubeType.label)
            }
            if (node.requiredLevel > 0) {
                // Compared with the guild's level key, which reads 0 when missing.
                val met = devInt(guild, "level") >= node.requiredLevel
                Text("Нужен уровень: ${node.requiredLevel}", color = if (met) CubeStyle.success else CubeStyle.warning,
                    fontSize = CubeType.label)
            }
            Text("Стоимость: ${priceLabel(node)}", color = CubeStyle.warning, fontSize = CubeType.label)
            // Only offers show an end time, and only while a timed bonus with the offer's id
            // exists.
            if (node.kind == NodeKind.OFFER) {
                activeUntil(guild, node.id)?.let {
                    Text("Действует до $it МСК", color = CubeStyle.success, fontSize = CubeType.label)
                }
            }
        }

        Spacer(Modifier.height(CubeDimens.gap8))
        CubeButton(
            text = when {
                state == NodeState.OPENED ->
                    if (node.kind == NodeKind.OFFER) "Уже приобретено" else "Изучено"
                state == NodeState.ACTIVE -> "Буст действует"
                else -> reason ?: when (node.kind) {
                    NodeKind.PERK -> "Открыть улучшение"
                    NodeKind.FURNACE -> "Купить в инвентарь"
                    else -> "Приобрести"
                }
            },
            icon = if (state == NodeState.AVAILABLE) "sparkles" else null,
            enabled = state == NodeState.AVAILABLE,
            highlighted = state == NodeState.AVAILABLE,
            modifier = Modifier.fillMaxWidth(),
            onClick = remember(node) {
                {
                    // Remembered per node, so the lambda targets the node shown; the furnace call
                    // takes no id because there is at most one furnace node.
                    when (node.kind) {
                        NodeKind.PERK -> GuildClientState.unlockPerk(node.id)
                        NodeKind.OFFER -> GuildClientState.buyDevelopmentOffer(node.id, node.title)
                        NodeKind.FURNACE -> GuildClientState.buyFurnace()
                    }
                }
            },
        )
    }
}

private const val CELL_W = 196f
private const val CELL_H = 80f
private const val BOX_W = 158f

/**
 * Unknown branch ids fall back to the first branch.
 */
private fun branchOf(id: String): DevBranch = devBranches.firstOrNull { it.id == id } ?: devBranches.first()

/**
 * Perks show their branch icon; offers and the furnace show fixed icons.
 */
private fun nodeIcon(node: DevNode, branch: DevBranch): String = when (node.kind) {
    NodeKind.PERK -> branch.icon
    NodeKind.OFFER -> "star"
    NodeKind.FURNACE -> "fire"
}

/**
 * Only positive prices are listed, joined with " + "; e.g. points 3, money 15000 and stars 0 give
 * "3 оч. + 15 000 ₱" with the ru-RU grouping separator, and all-zero prices give "Бесплатно".
 */
private fun priceLabel(node: DevNode): String {
    val parts = buildList {
        if (node.points > 0) add("${node.points} оч.")
        if (node.money > 0) add("${devMoney(node.money)} ₱")
        if (node.stars > 0) add("${devMoney(node.stars)} ★")
    }
    return parts.joinToString(" + ").ifBlank { "Бесплатно" }
}

/**
 * Checks run in a fixed order and the first failing one is returned, so a frozen guild reports
 * only the freeze even if resources are short too; null means the node can be acted on. A
 * requirement counts as met when its id is an unlocked perk, a claimed offer or an active timed
 * bonus type.
 */
private fun lockReason(
    node: DevNode,
    guild: JsonObject,
    unlocked: Set<String>,
    byId: Map<String, DevNode>,
    canManage: Boolean,
    frozen: Boolean,
): String? {
    if (frozen) return "Гильдия заморожена"
    if (!canManage) return "Нет права управлять развитием"
    if (node.requires.isNotBlank() && node.requires !in unlocked &&
        devArray(guild, "shopClaims").none { devString(it.asJsonObject, "offer_id") == node.requires } &&
        devArray(guild, "timedBonuses").none { devString(it.asJsonObject, "bonus_type") == node.requires }
    ) {
        return "Сначала: ${byId[node.requires]?.title ?: node.requires}"
    }
    // A requiredLevel of 0 is met by any non-negative level, including the 0 read for a missing
    // key.
    if (devInt(guild, "level") < node.requiredLevel) return "Нужен уровень ${node.requiredLevel}"
    // Offers read available from their own JSON and the furnace reads furnaceAvailable from the
    // guild; a missing flag counts as false and blocks.
    if (node.kind == NodeKind.OFFER && !devBool(node.data, "available")) return "Выдача недоступна"
    if (node.kind == NodeKind.FURNACE && !devBool(guild, "furnaceAvailable")) return "Выдача недоступна"
    // All three prices are compared against the guild's balances, so 3 points against 2 available
    // reports a shortage even if money and stars suffice.
    return if (devInt(guild, "perkPointsAvailable") < node.points ||
        devLong(guild, "bank") < node.money ||
        devLong(guild, "stars") < node.stars
    ) "Не хватает ресурсов" else null
}

/**
 * Takes the first timed bonus whose type equals the id; expires_at is read as epoch seconds, and a
 * missing value reads as 0, the epoch start. The time is shown in the Europe/Moscow zone, matching
 * the МСК suffix added by DetailPanel.
 */
private fun activeUntil(guild: JsonObject, id: String): String? {
    val boost = devArray(guild, "timedBonuses").map { it.asJsonObject }
        .firstOrNull { devString(it, "bonus_type") == id } ?: return null
    val expiresAt = devLong(boost, "expires_at")
    return Instant.ofEpochSecond(expiresAt).atZone(ZoneId.of("Europe/Moscow"))
        .format(DateTimeFormatter.ofPattern("dd.MM HH:mm"))
}

/**
 * Builds nodes in a fixed order (perks, then offers, then at most one furnace), which also decides
 * the default selection. Each node keeps its source JSON in its last field.
 */
private fun buildNodes(guild: JsonObject): List<DevNode> {
    val nodes = mutableListOf<DevNode>()
    devArray(guild, "perkCatalog").map { it.asJsonObject }.forEach { perk ->
        val id = devString(perk, "id")
        // A blank title falls back to the id, and a blank description to devDescription.
        nodes += DevNode(id, NodeKind.PERK, devString(perk, "branch"), devString(perk, "title").ifBlank { id },
            devString(perk, "description").ifBlank { devDescription(id) }, devString(perk, "requires"),
            devInt(perk, "requiredLevel"), devInt(perk, "cost"), devLong(perk, "moneyPrice"),
            devLong(perk, "starPrice"), perk)
    }
    devArray(guild, "developmentOffers").map { it.asJsonObject }.forEach { offer ->
        val id = devString(offer, "id")
        // Offers carry no branch in the JSON: the id claim_blocks goes to COMMUNITY and every
        // other offer to COBBLEMON. Their level and point costs are always 0.
        nodes += DevNode(id, NodeKind.OFFER, if (id == "claim_blocks") "COMMUNITY" else "COBBLEMON",
            devString(offer, "title").ifBlank { id }, devString(offer, "description"),
            devString(offer, "requires"), 0, 0, devLong(offer, "moneyPrice"), devLong(offer, "starPrice"), offer)
    }
    val furnaceRequires = devString(guild, "furnaceRequires")
    // The furnace node appears only when a requirement is set or the guild has a furnaceMoneyPrice
    // key; its data field is the guild object itself.
    if (furnaceRequires.isNotBlank() || guild.has("furnaceMoneyPrice")) {
        nodes += DevNode("furnace", NodeKind.FURNACE, "ECONOMY", "Печка III уровня",
            "Адамантитовый контроллер сплавной печи. Предмет получает покупатель; деньги и звёзды списываются из казны.",
            furnaceRequires, 0, 0, devLong(guild, "furnaceMoneyPrice"), devLong(guild, "furnaceStarPrice"), guild)
    }
    // Nodes whose branch is not in devBranches are dropped, so they are never shown or counted.
    return nodes.filter { node -> devBranches.any { it.id == node.branch } }
}

/**
 * Stacks one horizontal band per branch in devBranches order: x comes from depth, and y from the
 * band's top plus the node's row within it. top, maxDepth and leaves are Ref holders so placeNode
 * can update them across its recursion.
 */
private fun layoutNodes(nodes: List<DevNode>, byId: Map<String, DevNode>): DevLayout {
    // Depth uses the full byId map, so a node whose parent is in another branch, or is filtered
    // out, still sits one column further right.
    nodes.forEach { it.depth = depthOf(byId, it) }
    val rows = mutableListOf<Pair<DevBranch, Float>>()
    val top = Ref.FloatRef()
    top.element = 20f
    val maxDepth = Ref.IntRef()
    devBranches.forEach { branch ->
        val branchNodes = nodes.filter { it.branch == branch.id }
        if (branchNodes.isEmpty()) return@forEach
        val ids = branchNodes.map { it.id }.toSet()
        // A root is any node whose requirement is not in this branch, including nodes with no
        // requirement and ones that need a node from another branch.
        val roots = branchNodes.filter { it.requires !in ids }
        // Maps a required id to the nodes that need it; each node has one requires value, so it
        // appears in only one list.
        val children = branchNodes.groupBy { it.requires }
        val placed = hashSetOf<String>()
        val leaves = Ref.IntRef()
        // Place branch roots first, then whatever the walk from them did not reach.
        roots.forEach { root -> if (root.id !in placed) placeNode(placed, children, leaves, top, maxDepth, root) }
        // Nodes not reached from any root, such as members of a requires cycle inside the branch,
        // are placed here as their own roots.
        val missed = branchNodes.filter { it.id !in placed }
        missed.forEach { placeNode(placed, children, leaves, top, maxDepth, it) }
        rows += branch to top.element
        // Each band is leaves × 80 dp tall minus the last 14 dp gap, followed by a 26 dp gap, with
        // a floor of one row. Example: 3 leaves starting at top 20 move top to 20 + 240 − 14 + 26
        // = 272.
        top.element += leaves.element.coerceAtLeast(1) * CELL_H - 14f + 26f
    }
    // Column k starts at 138 + 242k and is 196 wide, so with maxDepth 2 the last card ends at 818,
    // and the width 158 + 3 × 196 + 2 × 46 = 838 leaves a 20 dp margin.
    val width = BOX_W + (maxDepth.element + 1) * CELL_W + maxDepth.element * 46f
    // Removes the final 26 dp branch gap and adds 20 dp bottom padding; in the one-branch example
    // above the height is 272 − 26 + 20 = 266, the last card's bottom at 246 plus 20.
    return DevLayout(nodes, rows, width, top.element - 26f + 20f)
}

/**
 * Ids without an entry get the generic permanent-upgrade text; used only when the perk JSON has a
 * blank description.
 */
private fun devDescription(id: String): String = when (id) {
    "effect_speed_1" -> "Постоянная скорость I"
    "effect_haste_1" -> "Постоянная спешка I"
    "battle_reward_1" -> "+20% опыта гильдии, денег и звёзд за боевое задание."
    "pokemon_shiny_1" -> "Шанс шайни ×1,10"
    "pokemon_catch_1" -> "Поимка ×1,05"
    "community_roster_1" -> "+2 постоянных места в составе"
    "community_roster_2" -> "Ещё +4 места в составе"
    "utility_warp_1" -> "+1 общий варп"
    "utility_warp_2" -> "Ещё +2 общих варпа"
    "economy_tax_1" -> "Снижает налог за существование гильдии на 10%. Итоговая сумма и дата списания показаны в казне."
    "community_nameplate" -> "Название гильдии над игроком"
    else -> "Постоянное улучшение гильдии"
}

/**
 * Builds a new formatter on each call and groups digits by ru-RU rules.
 */
private fun devMoney(n: Long) =
    NumberFormat.getIntegerInstance(Locale.forLanguageTag("ru-RU")).format(n)

/**
 * Missing keys and JSON nulls give "", 0, 0L or false; any other value goes through Gson's
 * asString, asInt, asLong or asBoolean, which throw when the element cannot convert.
 */
private fun devString(o: JsonObject, k: String) = if (o.has(k) && !o.get(k).isJsonNull) o.get(k).asString else ""
private fun devInt(o: JsonObject, k: String) = if (o.has(k) && !o.get(k).isJsonNull) o.get(k).asInt else 0
private fun devLong(o: JsonObject, k: String) = if (o.has(k) && !o.get(k).isJsonNull) o.get(k).asLong else 0L
private fun devBool(o: JsonObject, k: String) = o.has(k) && !o.get(k).isJsonNull && o.get(k).asBoolean
/**
 * A missing key or a non-array value yields a new empty array, so callers can iterate without
 * checks.
 */
private fun devArray(o: JsonObject, k: String): JsonArray =
    if (o.has(k) && o.get(k).isJsonArray) o.getAsJsonArray(k) else JsonArray()

private fun selectBranch(branch: DevBranch, branchFilter: MutableState<String>) {
    setBranchFilter(branchFilter, branch.id)
}

// Number of nodes in the list whose state is opened or active.
private fun countOpened(
    unlocked: Set<String>,
    claimed: Set<String>,
    activeBoosts: Set<String>,
    guild: JsonObject,
    byId: Map<String, DevNode>,
    canManage: Boolean,
    frozen: Boolean,
    nodes: List<DevNode>,
): Int = nodes.count {
    // OPENED and ACTIVE both count as done; AVAILABLE and LOCKED do not.
    val state = stateOf(unlocked, claimed, activeBoosts, guild, byId, canManage, frozen, it)
    state == NodeState.OPENED || state == NodeState.ACTIVE
}

@Composable
private fun devTreeContent(
    layout: DevLayout,
    selected: DevNode?,
    unlocked: Set<String>,
    claimed: Set<String>,
    activeBoosts: Set<String>,
    guild: JsonObject,
    byId: Map<String, DevNode>,
    canManage: Boolean,
    frozen: Boolean,
    viewportState: MutableState<IntSize>,
    zoomState: MutableFloatState,
    panState: MutableState<Offset>,
    selectedIdState: MutableState<String>,
    modifier: Modifier,
) {
    // The setter lambdas are remembered without keys because the state holders come from the tab's
    // remember and stay the same objects; the stateOf lambda is keyed on its inputs so cards and
    // links see fresh guild data. The highlighted id is that of selected, so the fallback first
    // node shows as selected before any click.
    TreeViewport(
        modifier,
        layout,
        getViewport(viewportState),
        selected?.id ?: "",
        getZoom(zoomState),
        getPan(panState),
        remember { { z: Float -> setZoom(zoomState, z) } },
        remember { { p: Offset -> setPan(panState, p) } },
        remember { { s: IntSize -> setViewport(viewportState, s) } },
        remember(
            unlocked,
            claimed,
            activeBoosts,
            guild,
            byId,
            canManage,
            frozen
        ) { { n: DevNode -> stateOf(unlocked, claimed, activeBoosts, guild, byId, canManage, frozen, n) } },
        remember { { id: String -> setSelectedId(selectedIdState, id) } },
    )
}

/** The interaction state of one node, checked in priority order. */
private fun stateOf(
    unlocked: Set<String>,
    claimed: Set<String>,
    activeBoosts: Set<String>,
    guild: JsonObject,
    byId: Map<String, DevNode>,
    canManage: Boolean,
    frozen: Boolean,
    node: DevNode,
): NodeState = when {
    // Order decides overlaps: a claimed offer counts as OPENED even when its bonus is also active,
    // and the furnace, with no case here, is only ever AVAILABLE or LOCKED.
    node.kind == NodeKind.PERK && node.id in unlocked -> NodeState.OPENED
    node.kind == NodeKind.OFFER && node.id in claimed -> NodeState.OPENED
    node.kind == NodeKind.OFFER && node.id in activeBoosts -> NodeState.ACTIVE
    lockReason(node, guild, unlocked, byId, canManage, frozen) == null -> NodeState.AVAILABLE
    else -> NodeState.LOCKED
}

/**
 * Fit-to-view: picks the largest zoom (never above 1:1) at which the whole
 * map is visible. If that would be below 60% of true size, the map is fitted
 * to the width alone instead. The zoom is kept within 0.25..1 and the map is
 * placed 12px from the top-left corner. Does nothing until the viewport has
 * a size.
 */
private fun fit(
    layout: DevLayout,
    density: Float,
    viewport: MutableState<IntSize>,
    zoom: MutableFloatState,
    pan: MutableState<Offset>,
) {
    val vw = viewport.value.width
    val vh = viewport.value.height
    if (vw <= 0 || vh <= 0) return
    // viewport pixels per map pixel along each axis
    val byWidth = vw / (layout.width * density)
    val byHeight = vh / (layout.height * density)
    // the whole map must fit, and never zoom in — whatever is smaller wins
    val fitScale = minOf(byWidth, byHeight, 1f)
    // Example: a viewport of 1000 × 500 px and a map of 1400 × 1000 dp at density 1 give byWidth
    // 0.714 and byHeight 0.5. Since 0.5 is below 0.6, zoom becomes min(0.714, 1) = 0.714, so the
    // map fills the width and its lower part is reached by dragging.
    zoom.floatValue = (if (fitScale >= 0.6f) fitScale else minOf(byWidth, 1f)).coerceIn(0.25f, 1f)
    // Pan is set directly and not passed through clampPan.
    pan.value = Offset(12f, 12f)
}

/**
 * Zooms the tree on wheel scroll, keeping the point under the cursor in
 * place. Events without a change or without vertical scroll are ignored.
 */
private fun AwaitPointerEventScope.zoomOnScroll(
    event: PointerEvent,
    latestZoom: FloatArray,
    latestPan: Array<Offset>,
    clampPan: (Offset, Float) -> Offset,
    onPan: (Offset) -> Unit,
    onZoom: (Float) -> Unit,
) {
    val change = event.changes.firstOrNull() ?: return
    val delta = change.scrollDelta.y
    if (delta == 0f) return
    val old = latestZoom[0]
    // A positive wheel delta zooms out by 0.04 per unit: old 1 and delta 1 give 0.96.
    val next = (old - delta * 0.04f).coerceIn(0.25f, 1.6f)
    // The point under the cursor stays fixed: with cursor (400, 300), pan (12, 12), old 1 and next
    // 0.96, the new pan is (400 − 388 × 0.96, 300 − 288 × 0.96) = (27.52, 23.52). Pan is reported
    // before zoom, and latestZoom and latestPan catch up only when TreeViewport recomposes.
    onPan(clampPan(change.position - (change.position - latestPan[0]) * (next / old), next))
    onZoom(next)
}

/** Moves and scales the tree layer, scaling from its top-left corner. */
private fun GraphicsLayerScope.panAndZoom(pan: Offset, zoom: Float) {
    translationX = pan.x
    translationY = pan.y
    scaleX = zoom
    scaleY = zoom
    // With the origin at the top-left, a layer point p lands at p × zoom + pan on screen, the same
    // formula TreeViewport uses to decide which cards to compose.
    transformOrigin = TransformOrigin(0f, 0f)
}

// Draws a curved link from each node's parent to the node, then a short colored bar per branch row.
private fun DrawScope.drawTreeLinks(layout: DevLayout, stateOf: (DevNode) -> NodeState) {
    for (node in layout.nodes) {
        // Links are drawn only for nodes whose requirement is in layout.byId; other nodes get
        // none.
        val from = layout.byId[node.requires] ?: continue
        // Starts at the parent's right edge (x + 196) and ends at the child's left edge, both at
        // 33 dp down, half the 66 dp card height.
        val a = Offset((from.x + 196f).dp.toPx(), (from.y + 33f).dp.toPx())
        val b = Offset(node.x.dp.toPx(), (node.y + 33f).dp.toPx())
        // The link turns green once the parent node is opened or active.
        val done = stateOf(from).let { it == NodeState.OPENED || it == NodeState.ACTIVE }
        // Both control points sit at the horizontal midpoint, each level with its own end, which
        // gives an S-curve that leaves and enters each card horizontally.
        val dx = (b.x - a.x) / 2f
        val path = Path().apply {
            moveTo(a.x, a.y)
            cubicTo(a.x + dx, a.y, b.x - dx, b.y, b.x, b.y)
        }
        drawPath(
            path,
            color = if (done) CubeStyle.success else CubeStyle.border,
            style = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round)
        )
    }
    for ((branch, row) in layout.rows) {
        // The bar sits 2 dp below the band top (row + 8 − 6) and spans 20..124 dp, the same 104 dp
        // as the branch label column.
        val y = (row + 8f).dp.toPx()
        drawLine(
            color = branch.color.copy(alpha = 0.35f),
            start = Offset(20.dp.toPx(), y - 6.dp.toPx()),
            end = Offset(124.dp.toPx(), y - 6.dp.toPx()),
            strokeWidth = 2.dp.toPx()
        )
    }
}

// Keeps at least 120 px of the content inside the viewport; an unknown viewport size leaves the pan as is.
private fun clampPan(bounds: FloatArray, p: Offset, z: Float): Offset {
    // Example: an 800 px wide viewport and 1000 px of content at zoom 1 allow pan.x in [120 −
    // 1000, 800 − 120] = [−880, 680], so at least 120 px of content stays on screen either way.
    // The min keeps the lower bound from passing the upper one, which would make coerceIn throw.
    if (bounds[2] <= 0f || bounds[3] <= 0f) return p
    val keep = 120f
    return Offset(
        p.x.coerceIn(min(keep - bounds[0] * z, bounds[2] - keep), bounds[2] - keep),
        p.y.coerceIn(min(keep - bounds[1] * z, bounds[3] - keep), bounds[3] - keep)
    )
}

// Vertical spacing between rows, horizontal spacing per depth step, and the x offset of depth 0.
private const val DevYStep = 80f
/**
 * 242 is one card width plus a 46 dp gap, and 138 is the 158 dp label box minus 20, matching the
 * width formula in layoutNodes.
 */
private const val DevXStep = 242f
private const val DevXPad = 138f

// Places a node and its unplaced children depth-first: a leaf takes the next free row,
// a parent sits at the average row of its children.
private fun placeNode(
    placed: HashSet<String>,
    children: Map<String, List<DevNode>>,
    leaves: Ref.IntRef,
    top: Ref.FloatRef,
    maxDepth: Ref.IntRef,
    node: DevNode
): Float {
    // Marks the node before recursing, so a requires cycle cannot bring it back. Returns the
    // node's row within its branch band, which may be fractional.
    placed.add(node.id)
    val kids = (children[node.id] ?: emptyList()).filter { it.id !in placed }
    // leaves.element++ hands out the current count and then increases it. Example: a parent whose
    // two leaf children take rows 0 and 1 gets row 0.5, so its y is top + 40, halfway between
    // them. A child already placed by an earlier sibling's walk adds 0 to the average.
    val row = if (kids.isEmpty()) leaves.element++.toFloat()
    else kids.map { if (it.id in placed) 0f else placeNode(placed, children, leaves, top, maxDepth, it) }
        .average().toFloat()
    // Column grows rightwards with depth: xPad + depth * xStep.
    node.x = DevXPad + node.depth * DevXStep
    // Rows are 80 dp apart and cards 66 dp tall, leaving the 14 dp gap that layoutNodes subtracts.
    node.y = top.element + row * DevYStep
    if (node.depth > maxDepth.element) maxDepth.element = node.depth
    return row
}

// Counts the ancestors reachable through requires, capped at 12.
private fun depthOf(byId: Map<String, DevNode>, node: DevNode): Int {
    // Example: if A requires B, B requires C, and C has no known requirement, the depth of A is 2.
    // A requirement missing from byId ends the count, and the cap of 12 also ends a requires
    // cycle.
    var d = 0
    var cur: DevNode? = byId[node.requires]
    while (cur != null && d < 12) {
        d++
        cur = byId[cur.requires]
    }
    return d
}

@Composable
private fun NodeCard(
    node: DevNode,
    branch: DevBranch,
    state: NodeState,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Draws one node at its laid-out position; colours, icon and status line follow the state
    // computed by the caller.
    val opened = state == NodeState.OPENED
    val active = state == NodeState.ACTIVE
    val done = opened || active
    // Done nodes use the success colour, available ones the branch colour, and locked ones the
    // plain border colour.
    val accent = when (state) {
        NodeState.OPENED, NodeState.ACTIVE -> CubeStyle.success
        NodeState.AVAILABLE -> branch.color
        NodeState.LOCKED -> CubeStyle.border
    }
    // The offset is in dp from the top-left of the scaled layer, so pan and zoom come from the
    // parent graphicsLayer; the size must match NodeW, NodeH and the link anchors.
    Row(
        modifier = Modifier
            .offset(node.x.dp, node.y.dp)
            .size(width = 196.dp, height = 66.dp)
            .background(
                if (done) CubeStyle.success.copy(alpha = 0.12f) else CubeStyle.raised,
                RoundedCornerShape(CubeDimens.radiusControl),
            )
            .border(
                if (selected) 2.dp else 1.dp,
                if (selected) CubeStyle.text else accent,
                RoundedCornerShape(CubeDimens.radiusControl),
            )
            .clickable { onClick() }
            .padding(CubeDimens.gap8),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val icon = when (state) {
            NodeState.OPENED, NodeState.ACTIVE -> "check"
            NodeState.AVAILABLE -> nodeIcon(node, branch)
            NodeState.LOCKED -> "lock"
        }
        CubeIcon(icon, if (state == NodeState.LOCKED) CubeStyle.muted else accent, 18.dp)
        Spacer(Modifier.width(CubeDimens.gap6))
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                node.title,
                color = if (state == NodeState.LOCKED) CubeStyle.muted else CubeStyle.text,
                fontSize = CubeType.body,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // Opened and active nodes show their status; available and locked ones show the price.
            val status = when (state) {
                NodeState.OPENED -> if (node.kind == NodeKind.OFFER) "Приобретено" else "Изучено"
                NodeState.ACTIVE -> "Буст действует"
                else -> priceLabel(node)
            }
            Text(
                status,
                color = if (done) CubeStyle.success else CubeStyle.warning,
                fontSize = CubeType.caption,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/** Ссылка на stateOf с захваченным состоянием гильдии. */
internal class GuildDevelopmentTabGuildDevelopmentTabClosure2x4x1x1x1(
    private val unlocked: Set<String>,
    private val claimed: Set<String>,
    private val activeBoosts: Set<String>,
    private val guild: JsonObject,
    private val byId: Map<String, DevNode>,
    private val canManage: Boolean,
    private val frozen: Boolean,
) : (DevNode) -> NodeState {
    /**
     * Used by DetailPanel as its stateOf; it gives the same result as the lambda built in
     * devTreeContent for the same inputs.
     */
    override fun invoke(node: DevNode): NodeState =
        stateOf(unlocked, claimed, activeBoosts, guild, byId, canManage, frozen, node)
}

/** Ссылка на stateOf с захваченным состоянием гильдии. */
internal class GuildDevelopmentTabGuildDevelopmentTabClosure2x4x2x1x1(
    private val unlocked: Set<String>,
    private val claimed: Set<String>,
    private val activeBoosts: Set<String>,
    private val guild: JsonObject,
    private val byId: Map<String, DevNode>,
    private val canManage: Boolean,
    private val frozen: Boolean,
) : (DevNode) -> NodeState {
    override fun invoke(node: DevNode): NodeState =
        stateOf(unlocked, claimed, activeBoosts, guild, byId, canManage, frozen, node)
}

/** Ссылка на stateOf с захваченным состоянием гильдии. */
internal class GuildDevelopmentTabGuildDevelopmentTabTreeClosure2x4x1x4x1(
    private val unlocked: Set<String>,
    private val claimed: Set<String>,
    private val activeBoosts: Set<String>,
    private val guild: JsonObject,
    private val byId: Map<String, DevNode>,
    private val canManage: Boolean,
    private val frozen: Boolean,
) : (DevNode) -> NodeState {
    override fun invoke(node: DevNode): NodeState =
        stateOf(unlocked, claimed, activeBoosts, guild, byId, canManage, frozen, node)
}

// Reads and writes of the tab's remembered state.
private fun branchFilterValue(s: MutableState<String>) = s.value
private fun setBranchFilter(s: MutableState<String>, v: String) { s.value = v }
private fun selectedIdValue(s: MutableState<String>) = s.value
private fun setSelectedId(s: MutableState<String>, v: String) { s.value = v }
private fun viewportValue(s: MutableState<IntSize>) = s.value
private fun getViewport(s: MutableState<IntSize>) = s.value
private fun setViewport(s: MutableState<IntSize>, v: IntSize) { s.value = v }
/**
 * floatValue reads the primitive float of MutableFloatState without boxing.
 */
private fun zoomValue(s: MutableFloatState) = s.floatValue
private fun getZoom(s: MutableFloatState) = s.floatValue
private fun setZoom(s: MutableFloatState, v: Float) { s.floatValue = v }
private fun getPan(s: MutableState<Offset>) = s.value
private fun setPan(s: MutableState<Offset>, v: Offset) { s.value = v }
