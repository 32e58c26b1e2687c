/*
 * Draws animated pencil strikes over a bingo board. LineStrikes sizes a Canvas to the grid and
 * drives one 0-to-1 Animatable, which restarts whenever board.lines changes. bingoCellDraw splits
 * a single progress value into two overlapping windows, one per X stroke. bingoCellStroke then
 * draws a Bezier curve only up to that window's share of its measured length.
 */
package net.valdator.hud.client.hunts

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

@Composable
private fun LineStrikes(board: BingoBoard) {
    // Strike through the completed lines. Animate 0 -> 1 after a short delay
    // every time the set of lines changes. Snap to 0 first so the animation
    // replays for the new lines instead of staying at 1.
    val draw = remember { Animatable(0f) }
    // Keying on board.lines cancels any running animation and relaunches this block when the lines
    // value changes by equality.
    LaunchedEffect(board.lines) {
        draw.snapTo(0f)
        draw.animateTo(1f, tween(durationMillis = 900, delayMillis = 650))
    }

    // Gaps fall only between cells, so 3 columns give three cell widths plus two gaps, with no
    // outer margin.
    val w = CellWidth * board.cols + CellGap * (board.cols - 1)
    val h = CellHeight * board.rows + CellGap * (board.rows - 1)
    Canvas(Modifier.width(w).height(h)) {
        lineStrikesDraw(board, draw, this)
    }
}

/**
 * Two-stroke pencil X. Each stroke is a quadratic Bezier curve drawn on as
 * `draw` goes from 0 to 1; the second stroke starts shortly before the first
 * one is finished.
 */
private fun bingoCellDraw(draw: Animatable<Float, AnimationVector1D>, scope: DrawScope) {
    // All control points and stroke widths scale with the cell's own size, so the X fits any cell
    // dimensions.
    val w = scope.size.width
    val h = scope.size.height
    // first stroke: 0 -> 0.55, second: 0.45 -> 1
    bingoCellStroke(
        scope, w,
        Offset(w * 0.24f, h * 0.12f), Offset(w * 0.50f, h * 0.30f), Offset(w * 0.76f, h * 0.56f),
        (draw.value / 0.55f).coerceIn(0f, 1f),
    )
    // At draw 0.5 the first stroke is at 0.5/0.55 ≈ 0.91 and this one at 0.05/0.55 ≈ 0.09; this
    // one reaches 1 exactly when draw is 1.
    bingoCellStroke(
        scope, w,
        Offset(w * 0.77f, h * 0.11f), Offset(w * 0.52f, h * 0.38f), Offset(w * 0.23f, h * 0.58f),
        ((draw.value - 0.45f) / 0.55f).coerceIn(0f, 1f),
    )
}

private fun bingoCellStroke(
    scope: DrawScope, w: Float,
    from: Offset, bend: Offset, to: Offset, progress: Float,
) {
    // Returning here keeps the stroke absent until its window opens.
    if (progress <= 0f) return
    val path = Path().apply {
        moveTo(from.x, from.y)
        quadraticBezierTo(bend.x, bend.y, to.x, to.y)
    }

    // Draw the stroke partially by cutting the path at `progress` of its measured length,
    // so it is "drawn on" over time along the whole curve.
    val measure = PathMeasure().apply { setPath(path, false) }
    val segment = Path()
    // Passing true starts the segment with a moveTo, so it stands alone; progress 1 keeps the
    // whole curve.
    measure.getSegment(0f, measure.length * progress, segment, true)

    // glow behind
    scope.drawPath(
        segment,
        color = Good.copy(alpha = 0.25f),
        style = Stroke(width = w * 0.10f, cap = StrokeCap.Round),
    )
    // solid stroke, constant good-green
    scope.drawPath(
        segment,
        color = Good.copy(alpha = 0.95f),
        style = Stroke(width = w * 0.045f, cap = StrokeCap.Round),
    )
}
