package net.valdator.hud.client.guild

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Ref
import net.valdator.hud.client.ui.CubeStyle

// Draws a curved link from each node's parent to the node, then a short colored bar per branch row.
private fun DrawScope.drawTreeLinks(layout: DevLayout, stateOf: (DevNode) -> NodeState) {
    for (node in layout.nodes) {
        val from = layout.byId[node.requires] ?: continue
        val a = Offset((from.x + 196f).dp.toPx(), (from.y + 33f).dp.toPx())
        val b = Offset(node.x.dp.toPx(), (node.y + 33f).dp.toPx())
        // A link is marked complete by its parent's state, not the child's.
        val done = stateOf(from).let { it == NodeState.OPENED || it == NodeState.ACTIVE }
        val dx = (b.x - a.x) / 2f
        val path = Path().apply {
            moveTo(a.x, a.y)
            // Both control points sit halfway across at the end points' heights, so the curve
            // leaves and enters horizontally.
            cubicTo(a.x + dx, a.y, b.x - dx, b.y, b.x, b.y)
        }
        drawPath(
            path,
            color = if (done) CubeStyle.success else CubeStyle.border,
            style = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round)
        )
    }
    for ((branch, row) in layout.rows) {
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
    if (bounds[2] <= 0f || bounds[3] <= 0f) return p
    val keep = 120f
    return Offset(
        p.x.coerceIn(keep - bounds[0] * z, bounds[2] - keep),
        p.y.coerceIn(keep - bounds[1] * z, bounds[3] - keep)
    )
}

// Vertical spacing between rows, horizontal spacing per depth step, and the x offset of depth 0.
private const val DevYStep = 80f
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
    placed.add(node.id)
    // Skipping already placed children places a node reached through two parents, or through a
    // loop, only once.
    val kids = (children[node.id] ?: emptyList()).filter { it.id !in placed }
    // Leaves take consecutive rows 0, 1, 2, so a parent of three leaves sits at row 1.0, 80 units
    // below top.
    val row = if (kids.isEmpty()) leaves.element++.toFloat()
    else kids.map { if (it.id in placed) 0f else placeNode(placed, children, leaves, top, maxDepth, it) }
        .average().toFloat()
    // Column grows rightwards with depth: xPad + depth * xStep.
    node.x = DevXPad + node.depth * DevXStep
    node.y = top.element + row * DevYStep
    if (node.depth > maxDepth.element) maxDepth.element = node.depth
    return row
}

// Counts the ancestors reachable through requires, capped at 12.
private fun depthOf(byId: Map<String, DevNode>, node: DevNode): Int {
    var d = 0
    var cur: DevNode? = byId[node.requires]
    // The cap of 12 also ends the walk if requires links form a loop, so a cyclic chain reports
    // depth 12 instead of hanging.
    while (cur != null && d < 12) {
        d++
        cur = byId[cur.requires]
    }
    return d
}
