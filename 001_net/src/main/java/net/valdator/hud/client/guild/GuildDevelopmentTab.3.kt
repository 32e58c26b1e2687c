package net.valdator.hud.client.guild

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import net.valdator.hud.client.ui.CubeDimens
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType

// Pannable and zoomable panel showing the guild development tree: its connections,
// branch labels and node cards.

private const val NodeW = 196f

private const val NodeH = 66f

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
    latestZoom[0] = zoom
    val latestPan = remember { arrayOf(pan) }
    latestPan[0] = pan
    val density = LocalDensity.current.density
    // Tree size goes in as pixels (dp times density) so clampPan compares it with the viewport,
    // which is measured in pixels.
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
                // pointerInput(Unit) never restarts this coroutine, so zoom, pan and bounds must
                // come from the arrays refreshed on every recomposition.
                detectDragGestures { change, drag ->
                    change.consume()
                    onPan(clampPan(bounds, latestPan[0] + drag, latestZoom[0]))
                }
            }
            .onPointerEvent(PointerEventType.Scroll) {
                treeViewportScroll(latestZoom, onPan, latestPan, onZoom, bounds, this, it)
            },
        contentAlignment = Alignment.TopStart
    ) {
        // one graphics layer applies pan and zoom to the whole scene
        Box(
            Modifier
                .wrapContentSize(Alignment.TopStart, unbounded = true)
                .requiredSize(layout.width.dp, layout.height.dp)
                .graphicsLayer { treeViewportGraphicsLayer(pan, zoom, this) }
        ) {
            Canvas(Modifier.fillMaxSize()) {
                treeViewportDraw(layout, stateOf, this)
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
            val margin = 160f
            layout.nodes.forEach { node ->
                val sx = node.x * s + pan.x
                val sy = node.y * s + pan.y
                // Before the first size report the viewport is zero, so every card composes rather
                // than none.
                if (viewport.width > 0) {
                    // The card's screen rectangle is tested against the viewport grown by a 160 px
                    // margin. Card dp sizes are scaled by zoom times density to match the pixel
                    // viewport.
                    val off = sx < viewport.width + margin && sx + NodeW * s > -margin &&
                        sy < viewport.height + margin && sy + NodeH * s > -margin
                    if (!off) return@forEach
                }
                // Keying by id keeps each card's state with its node as cards enter and leave the
                // visible set.
                key(node.id) {
                    val branch = branchOf(node.branch)
                    val state = stateOf(node)
                    val selected = node.id == selectedId
                    // Remembering the handler gives the card the same lambda until onSelect or the
                    // node changes.
                    val click = remember(onSelect, node) { { onSelect(node.id) } }
                    NodeCard(node, branch, state, selected, click)
                }
            }
        }
    }
}

/**
 * Pan may reach up to max(viewport, scaled tree − viewport) either way on each axis, so a small
 * tree can still move a full viewport off. Example: tree 1000 dp at density 2 is 2000 px; viewport
 * 800 px, zoom 1.5 gives 3000 − 800 = 2200, so x stays in [-2200, 2200]; at zoom 0.3 the 800 px
 * viewport wins.
 */
private fun clampPan(bounds: FloatArray, rawPan: Offset, z: Float): Offset {
    val limitX = maxOf(bounds[2], bounds[0] * z - bounds[2])
    val limitY = maxOf(bounds[3], bounds[1] * z - bounds[3])
    val x = rawPan.x.coerceIn(-limitX, limitX)
    val y = rawPan.y.coerceIn(-limitY, limitY)
    return Offset(x, y)
}
