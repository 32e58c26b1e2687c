package net.valdator.hud.client.guild

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeBadge
import net.valdator.hud.client.ui.CubeButton
import net.valdator.hud.client.ui.CubeDimens
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType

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
        if (node == null) {
            Text("В этой гильдии пока нет улучшений.", color = CubeStyle.muted, fontSize = CubeType.body)
            // This exits only the outer Column's content, so a null node shows just the message
            // and no action button.
            return@Column
        }
        val branch = branchOf(node.branch)
        val state = stateOf(node)
        val reason = lockReason(node, guild, unlocked, byId, canManage, frozen)

        // The weight lets only the details scroll, which keeps the action button pinned below
        // them.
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
                // A prerequisite counts as met when its id is unlocked or when that node is
                // currently ACTIVE, so a running boost satisfies it too.
                val ok = node.requires in unlocked || byId[node.requires]?.let { stateOf(it) == NodeState.ACTIVE } == true
                // If the required id has no node in byId, the raw id is shown as the title.
                val needTitle = byId[node.requires]?.title ?: node.requires
                Text("Сначала: $needTitle", color = if (ok) CubeStyle.success else CubeStyle.warning,
                    fontSize = CubeType.label)
            }
            // A requiredLevel of zero or less means there is no level requirement, so this line is
            // hidden.
            if (node.requiredLevel > 0) {
                val met = devInt(guild, "level") >= node.requiredLevel
                Text("Нужен уровень: ${node.requiredLevel}", color = if (met) CubeStyle.success else CubeStyle.warning,
                    fontSize = CubeType.label)
            }
            Text("Стоимость: ${priceLabel(node)}", color = CubeStyle.warning, fontSize = CubeType.label)
            if (node.kind == NodeKind.OFFER) {
                // An expiry line appears only for offers that have a known end time.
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
                    when (node.kind) {
                        NodeKind.PERK -> GuildClientState.unlockPerk(node.id)
                        NodeKind.OFFER -> GuildClientState.buyDevelopmentOffer(node.id, node.title)
                        // The furnace purchase takes no node id.
                        NodeKind.FURNACE -> GuildClientState.buyFurnace()
                    }
                }
            },
        )
    }
}
