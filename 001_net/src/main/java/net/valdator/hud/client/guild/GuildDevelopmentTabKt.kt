package net.valdator.hud.client.guild

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import net.valdator.hud.client.ui.CubeDimens
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType

@Composable
private fun NodeCard(
    node: DevNode,
    branch: DevBranch,
    state: NodeState,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val opened = state == NodeState.OPENED
    val active = state == NodeState.ACTIVE
    // OPENED and ACTIVE share the finished look: success tint, check icon and success-coloured
    // status.
    val done = opened || active
    // Only AVAILABLE takes the branch colour. LOCKED falls back to the plain border colour.
    val accent = when (state) {
        NodeState.OPENED, NodeState.ACTIVE -> CubeStyle.success
        NodeState.AVAILABLE -> branch.color
        NodeState.LOCKED -> CubeStyle.border
    }
    // Offset places the card by the node's own x/y within the parent, at a fixed 196×66 size.
    // Clickable comes before padding, so the padded edge also takes clicks. The selected border
    // overrides the state accent.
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
        // A locked node is muted in both the icon and the title.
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
            // AVAILABLE and LOCKED both show the price. Only an opened node's label depends on
            // whether it is an OFFER.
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
