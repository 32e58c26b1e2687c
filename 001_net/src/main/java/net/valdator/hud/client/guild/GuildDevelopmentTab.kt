package net.valdator.hud.client.guild

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import kotlin.math.max
import kotlin.math.min
import net.valdator.hud.client.ui.CubeDimens
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType
import net.valdator.hud.client.ui.CubeButton

/**
 * List order sets the filter button order. Ids must equal the branch values on nodes.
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
 * Zoom bounds are enforced by the zoom buttons.
 */
private const val MIN_ZOOM = 0.25f
private const val MAX_ZOOM = 1.6f

// Development tab: resource header, zoom and fit controls, branch filters and the node canvas.
@Composable
fun GuildDevelopmentTab(guild: JsonObject) {
    // Nodes are rebuilt only when a different guild object arrives, and the id index follows them.
    val nodes = remember(guild) { buildNodes(guild) }
    val byId = remember(nodes) { nodes.associateBy { it.id } }
    val branchFilter = remember { mutableStateOf("") }
    val filter = branchFilterValue(branchFilter)
    // A blank filter lays out every node. The scoped list may be narrower, but byId always indexes
    // all nodes.
    val layout = remember(nodes, filter) {
        val scoped = if (filter.isBlank()) nodes else nodes.filter { it.branch == filter }
        layoutNodes(scoped, byId)
    }
    val unlocked = devArray(guild, "perks").map { devString(it.asJsonObject, "node_id") }.toSet()
    val claimed = devArray(guild, "shopClaims").map { devString(it.asJsonObject, "offer_id") }.toSet()
    val activeBoosts = devArray(guild, "timedBonuses").map { devString(it.asJsonObject, "bonus_type") }.toSet()
    val permissions = devArray(guild, "permissions")
    // Only the MANAGE_PERKS permission enables management. It is passed along with the frozen flag
    // to the counts and the canvas.
    val canManage = permissions.any { it.asString == "MANAGE_PERKS" }
    val frozen = devString(guild, "status") == "FROZEN"
    val selectedId = remember { mutableStateOf("") }
    // An empty or unknown selected id falls back to the first node, so selected is null only when
    // there are no nodes.
    val selected = byId[selectedIdValue(selectedId)] ?: nodes.firstOrNull()
    val zoom = remember { mutableFloatStateOf(1f) }
    // Starting offset used until the first fit runs.
    val pan = remember { mutableStateOf(Offset(12f, 12f)) }
    val viewport = remember { mutableStateOf(IntSize.Zero) }
    val density = LocalDensity.current.density

    // Refits when the filter or viewport size changes, resetting any manual zoom and pan. New
    // guild data alone does not trigger a refit.
    LaunchedEffect(filter, viewportValue(viewport)) {
        fitView(layout, density, viewport, zoom, pan)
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
            // Steps by 0.15 and is clamped at MIN_ZOOM. The 0.01 margin disables the button even
            // when float steps land just above the bound: from 1.0, five presses give about 0.25.
            CubeButton("−", onClick = { setZoom(zoom, max(zoomValue(zoom) - 0.15f, MIN_ZOOM)) }, enabled = zoomValue(zoom) > MIN_ZOOM + 0.01f)
            Spacer(Modifier.width(CubeDimens.gap4))
            // From 1.0, four presses reach 1.6. The same 0.01 margin applies at MAX_ZOOM.
            CubeButton("+", onClick = { setZoom(zoom, min(zoomValue(zoom) + 0.15f, MAX_ZOOM)) }, enabled = zoomValue(zoom) < MAX_ZOOM - 0.01f)
            Spacer(Modifier.width(CubeDimens.gap4))
            CubeButton("Вписать", onClick = { fitView(layout, density, viewport, zoom, pan) })
        }

        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(CubeDimens.gap4), verticalAlignment = Alignment.Top) {
            // The total always counts over all nodes, whatever branch is filtered.
            val all = openedCount(unlocked, claimed, activeBoosts, guild, byId, canManage, frozen, nodes)
            CubeButton("Все $all/${nodes.size}", active = filter.isBlank(), onClick = { setBranchFilter(branchFilter, "") })
            devBranches.forEach { branch ->
                val branchNodes = nodes.filter { it.branch == branch.id }
                // Branches with no nodes get no button. The filter value is the branch id, matched
                // against each node's branch.
                if (branchNodes.isNotEmpty()) {
                    CubeButton(branch.title + " " + openedCount(unlocked, claimed, activeBoosts, guild, byId, canManage, frozen, branchNodes) + "/" + branchNodes.size, icon = branch.icon, active = filter == branch.id, onClick = { selectBranch(branch, branchFilter) })
                }
            }
        }

        val pending = devInt(guild, "pendingRewards")
        // The rewards banner shows only for a positive count.
        if (pending > 0) {
            Row(Modifier.fillMaxWidth().background(CubeStyle.warning.copy(alpha = 0.14f), RoundedCornerShape(CubeDimens.radiusControl)).border(1.dp, CubeStyle.warning.copy(alpha = 0.6f), RoundedCornerShape(CubeDimens.radiusControl)).padding(CubeDimens.gap8), verticalAlignment = Alignment.CenterVertically) {
                Text("Оплаченные награды: $pending. Освободите ячейки в инвентаре.", Modifier.weight(1f), color = CubeStyle.warning, fontSize = CubeType.body, overflow = TextOverflow.Ellipsis, maxLines = 2)
                Spacer(Modifier.width(CubeDimens.gap8))
                CubeButton("Забрать", icon = "check", onClick = { GuildClientState.claimDevelopmentRewards() })
            }
        }

        BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) {
            DevCanvas(layout, selected, unlocked, claimed, activeBoosts, guild, byId, canManage, frozen, viewport, zoom, pan, selectedId)
        }
    }
}
