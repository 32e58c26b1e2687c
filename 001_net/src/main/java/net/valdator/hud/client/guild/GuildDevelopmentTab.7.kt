package net.valdator.hud.client.guild

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.unit.IntSize
import com.google.gson.JsonObject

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
    // Order matters: a claimed offer shows OPENED even while its boost is active.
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
    // E.g. byWidth 0.8, byHeight 0.4 gives 0.8, so the map fills the width and scrolls vertically.
    zoom.floatValue = (if (fitScale >= 0.6f) fitScale else minOf(byWidth, 1f)).coerceIn(0.25f, 1f)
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
    // Each scroll unit moves zoom by 0.04; positive delta zooms out. The wheel may reach 1.6,
    // above fit's 1:1 cap.
    val next = (old - delta * 0.04f).coerceIn(0.25f, 1.6f)
    // Keeps the map point under the cursor fixed: with the cursor at x=100, pan 0 and zoom 1→0.5,
    // the new pan is 100 − 100·0.5 = 50, and that point still lands at 100.
    onPan(clampPan(change.position - (change.position - latestPan[0]) * (next / old), next))
    onZoom(next)
}

/** Moves and scales the tree layer, scaling from its top-left corner. */
private fun GraphicsLayerScope.panAndZoom(pan: Offset, zoom: Float) {
    translationX = pan.x
    translationY = pan.y
    scaleX = zoom
    scaleY = zoom
    // A top-left origin makes screen = pan + zoom·local, which the cursor-anchored math in
    // zoomOnScroll relies on.
    transformOrigin = TransformOrigin(0f, 0f)
}
