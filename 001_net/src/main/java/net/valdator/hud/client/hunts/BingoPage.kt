/*
 * Renders the bingo tab of the hunts screen from the shared HuntsClientState.bingo board. It shows
 * one of three states: a waiting placeholder while no board exists, a centered lock notice when
 * the board is disabled, or the full layout. The full layout is a fixed-width column holding the
 * board grid and a progress strip, with a sidebar beside it. The navigator and the board are
 * passed down to the children.
 */
package net.valdator.hud.client.hunts

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.math.min
import kotlin.ranges.coerceAtLeast
import net.valdator.hud.client.expedition.ExpButton
import net.valdator.hud.client.expedition.ExpCard
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.NativePokemon
import net.valdator.hud.client.expedition.Pill
import net.valdator.hud.client.expedition.Ring
import net.valdator.hud.client.expedition.SectionTitle
import net.valdator.hud.client.expedition.expGold
import net.valdator.hud.client.expedition.expPokemonName
import net.valdator.hud.client.expedition.fmtHms
import net.valdator.hud.client.expedition.localSecond
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType

private val Good = Color(0xFF63E6BE)

/**
 * The cell, gap and badge sizes here feed the grid-width sum in BingoPage, so changing one changes
 * the left column's width.
 */
private val CellWidth = 90.dp
private val CellHeight = 104.dp
private val CellGap = 6.dp
private val BadgeSize = 24.dp

/**
 * The pattern has no year. The zone is needed because an Instant carries none, and formatting its
 * date and time fields without one would throw.
 */
private val TimeFormat: DateTimeFormatter =
    DateTimeFormatter.ofPattern("dd.MM HH:mm").withZone(ZoneId.systemDefault())

@Composable
fun BingoPage(nav: HuntsNav) {
    val board = HuntsClientState.bingo ?: run {
        Waiting("Раскладываем поле бинго…")
        return
    }

    // The notice replaces the whole page, so no board field other than enabled is read in this
    // state.
    if (!board.enabled) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                CubeIcon("lock", CubeStyle.muted, 28.dp)
                Text(
                    "Бинго сейчас недоступно",
                    color = CubeStyle.text,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    "Оно отключено на сервере или у вас нет доступа",
                    color = CubeStyle.muted,
                    fontSize = 10.sp,
                )
            }
        }
        return
    }

    Row(
        Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The column is sized so the grid fits exactly. For example, 5 columns gives 5×90 + 4×6 +
        // 24 + 6 = 504 dp.
        val gridW = CellWidth * board.cols + CellGap * (board.cols - 1) + BadgeSize + CellGap // cells with gaps, plus badge and gap
        Column(
            Modifier.width(gridW),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Board(nav, board)
            // The weight lets the strip take the column's leftover height below the board.
            ProgressStrip(board, Modifier.weight(1f))
        }
        // The sidebar gets all the width left after the fixed grid column and the 10 dp spacing.
        Sidebar(nav, board, Modifier.weight(1f))
    }
}

/*
 * Lays out a bingo board as a grid of fixed-size cells, with a completion badge beside each row
 * and under each column, and line strikes drawn over the cells. Cells are read from a flat
 * row-major list at index row * cols + column. Indices past the end of that list show as blank
 * spacers, so the grid keeps its shape. Clicking a cell asks the navigator to show that cell's
 * detail page.
 */

/**
 * The bingo grid. Each row has a badge on the left with its count of completed cells,
 * each column has one below the grid; completed lines are struck through the cells.
 * Clicking a cell opens its detail page.
 */
@Composable
private fun Board(nav: HuntsNav, board: BingoBoard) {
    Row(horizontalArrangement = Arrangement.spacedBy(CellGap)) {
        Column(verticalArrangement = Arrangement.spacedBy(CellGap)) {
            for (row in 0 until board.rows) {
                // Indices past the end of the list count as not completed; for example, with 3
                // columns, row 1 checks indices 3, 4 and 5. The badge's done state comes from
                // rowDone, not from this count.
                val cells = (0 until board.cols).count { board.cells.getOrNull(row * board.cols + it)?.completed == true }
                LineBadge(cells.toString(), board.rowDone(row), Modifier.width(BadgeSize).height(CellHeight))
            }
            // keeps the row badges level with the grid above the column badges
            Spacer(Modifier.height(BadgeSize))
        }
        Column(verticalArrangement = Arrangement.spacedBy(CellGap)) {
            // The Box stacks its children, so LineStrikes, placed last, paints on top of the cell
            // grid.
            Box {
                Column(verticalArrangement = Arrangement.spacedBy(CellGap)) {
                    for (row in 0 until board.rows) {
                        Row(horizontalArrangement = Arrangement.spacedBy(CellGap)) {
                            for (column in 0 until board.cols) {
                                val index = row * board.cols + column
                                val cell = board.cells.getOrNull(index)
                                if (cell == null) {
                                    Spacer(Modifier.width(CellWidth).height(CellHeight))
                                } else {
                                    // The click lambda is remembered with nav, board and cell as
                                    // keys, so it is rebuilt only when one of them changes.
                                    BingoCell(
                                        cell,
                                        board.inCompletedLine(index),
                                        Modifier.width(CellWidth).height(CellHeight),
                                        remember(nav, board, cell) { { nav.show { cellDetail(nav, board, cell) } } },
                                    )
                                }
                            }
                        }
                    }
                }
                LineStrikes(board)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(CellGap)) {
                for (column in 0 until board.cols) {
                    // Steps through the list by the column count; for example, column 2 of a 3×3
                    // board checks indices 2, 5 and 8.
                    val cells = (0 until board.rows).count { board.cells.getOrNull(it * board.cols + column)?.completed == true }
                    LineBadge(cells.toString(), board.columnDone(column), Modifier.width(CellWidth).height(BadgeSize))
                }
            }
        }
    }
}

/*
 * Compose pieces for a bingo board: a badge that shows either a count or a check, a tile, and a
 * progress footer. BingoCell picks a green or target colour, uses gold for the edge when the tile
 * sits on a finished line, and passes the unchanged accent to BingoCellContent inside an ExpCard.
 * ProgressStrip counts completed cells and finished lines, then hands the counts to
 * ProgressStripContent inside an ExpPanel.
 */

/** Small rounded badge: a gold check once done, otherwise the count in muted text. */
@Composable
private fun LineBadge(count: String, done: Boolean, modifier: Modifier) {
    Box(
        modifier
            .clip(RoundedCornerShape(8.dp))
            .background(
                if (done) expGold.copy(alpha = 0.22f) else Color.White.copy(alpha = 0.05f),
                RoundedCornerShape(8.dp)
            )
            .border(1.dp, if (done) expGold.copy(alpha = 0.9f) else CubeStyle.muted.copy(alpha = 0.35f), RoundedCornerShape(8.dp)),
        contentAlignment = Alignment.Center
    ) {
        // Once done, only the icon is drawn and the count text is dropped.
        if (done) CubeIcon("check", expGold, 13.dp)
        else Text(count, color = CubeStyle.muted, fontSize = 10.sp, fontWeight = FontWeight.Bold)
    }
}

/** One board tile. Completed cells use the green accent; cells on a finished line get a
 *  gold edge and outline.
 */
@Composable
private fun BingoCell(
    cell: HuntTarget,
    inLine: Boolean,
    modifier: Modifier,
    onClick: () -> Unit
) {
    // Content always receives this accent; only the card edge switches to gold for line members.
    val accent = if (cell.completed) Good else targetColor(cell)
    ExpCard(
        modifier = modifier,
        edge = if (inLine) expGold else accent,
        outline = inLine,
        padding = 11.dp,
        onClick = onClick
    ) {
        BingoCellContent(cell, accent)
    }
}

/** Footer panel with the board's cell and line progress; gold once the full card is claimed. */
@Composable
private fun ProgressStrip(board: BingoBoard, modifier: Modifier) {
    val done = board.cells.count { it.completed }
    // The floor of 1 keeps the total nonzero, so an empty board reports 0 of 1 instead of 0 of 0.
    val total = board.cells.size.coerceAtLeast(1)
    val lines = board.lines.size
    // Rows plus columns only, so a 5x5 board gives 10.
    val lineTotal = board.rows + board.cols

    ExpPanel(
        modifier = modifier.fillMaxWidth(),
        accent = if (board.fullClaimed) expGold else bingoAccent,
        padding = 14.dp
    ) {
        ProgressStripContent(done, total, board, lines, lineTotal)
    }
}

/**
 * Side column of the board page: the accent-tinted countdown panel, a fixed-height
 * panel, a panel filling the remaining height, and the navigation panel at the bottom.
 */
@Composable
private fun Sidebar(nav: HuntsNav, board: BingoBoard, modifier: Modifier) {
    // Ticks once a second, so the countdown below recomposes.
    val now by localSecond.current
    // remaining is recomputed from now on every tick, so the countdown moves even when the board
    // itself is unchanged.
    val remaining = board.remainingNow(now)

    // Three panels have fixed heights of 98, 66 and 58 dp, so only the tasks panel, weighted 1f,
    // grows or shrinks with the column.
    Column(modifier.fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Only the timer panel is tinted with bingoAccent.
        ExpPanel(Modifier.fillMaxWidth().height(98.dp), accent = bingoAccent) {
            SidebarTimer(remaining = remaining, board = board)
        }
        ExpPanel(Modifier.fillMaxWidth().height(66.dp)) {
            SidebarProgress(board = board)
        }
        ExpPanel(Modifier.fillMaxWidth().weight(1f)) {
            SidebarTasks(board = board)
        }
        ExpPanel(Modifier.fillMaxWidth().height(58.dp)) {
            SidebarNav(nav = nav, board = board)
        }
    }
}

// One titled block of bingo rewards: header with points or a claimed mark, then the reward lines.
@Composable
private fun RewardBlock(title: String, hint: String, rewards: List<BingoReward>, color: Color, points: Int, claimed: Boolean = false) {
    // The same 9.dp shape goes to both clip and border, so the fill and its outline share rounded
    // corners. The fill uses the block colour at 8% alpha and the outline at 35%.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(9.dp))
            .background(color.copy(alpha = 0.08f))
            .border(1.dp, color.copy(alpha = 0.35f), RoundedCornerShape(9.dp))
            .padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(3.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the title all the width the points text or check icon leaves free.
            // A long title is then cut to one line instead of pushing that marker out of the row.
            Text(title, color = color, fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 1, modifier = Modifier.weight(1f))
            // Сколько ОЧКОВ даёт эта плитка — или отметка, что уже забрана.
            if (claimed) CubeIcon("check", Good, 12.dp)
            else Text("+$points очк.", color = expGold, fontSize = 9.sp, fontWeight = FontWeight.Bold)
        }
        // The hint appears only when there are no rewards; otherwise the reward rows below take
        // its place.
        if (rewards.isEmpty()) Text(hint, color = CubeStyle.muted, fontSize = 9.sp, maxLines = 1)
        rewards.forEach { reward ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Both the icon name and its tint are chosen from the reward's kind.
                CubeIcon(rewardIcon(reward.kind), rewardTint(reward.kind), 11.dp)
                Spacer(Modifier.width(5.dp))
                // The amount is shown only above 1, so an amount of 1 or less shows just the
                // label, while an amount of 2500 shows the label, a colon and amount.pretty().
                Text(
                    if (reward.amount > 1) "${reward.label}: ${pretty(reward.amount)}" else reward.label,
                    color = CubeStyle.textSoft, fontSize = 9.sp,
                    overflow = TextOverflow.Ellipsis, maxLines = 1
                )
            }
        }
    }
}

/**
 * Null or unrecognised prize types fall back to the "star" icon.
 */
private fun rewardIcon(kind: String?) = when (kind) {
    "money" -> "money"; "key" -> "unlock"; "gem" -> "sparkles"; else -> "star"
}

/**
 * Uses the same type keys as rewardIcon, so both should change together to keep icon and colour
 * matched.
 */
private fun rewardTint(kind: String?) = when (kind) {
    "money" -> expGold
    "key" -> Color(0xFF63E6BE)
    "gem" -> Color(0xFF50E3FF)
    else -> Color(0xFFB07CFF)
}

// Groups digits in threes with spaces, e.g. 1234567 -> "1 234 567"
private fun pretty(n: Long) = if (n >= 1000) n.toString().reversed().chunked(3).joinToString(" ").reversed() else n.toString()

/*
 * Draws animated pencil strikes over a bingo board. LineStrikes sizes a Canvas to the grid and
 * drives one 0-to-1 Animatable, which restarts whenever board.lines changes. bingoCellDraw splits
 * a single progress value into two overlapping windows, one per X stroke. bingoCellStroke then
 * draws a Bezier curve only up to that window's share of its measured length.
 */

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
 * One strike through the centre of each completed row and column, drawn from its start as far as
 * `draw` has got: a wide faint stroke under a narrow bright one.
 */
private fun lineStrikesDraw(board: BingoBoard, draw: Animatable<Float, AnimationVector1D>, scope: DrawScope) = with(scope) {
    val progress = draw.value
    if (progress <= 0f) return@with
    val cwPx = CellWidth.toPx(); val chPx = CellHeight.toPx(); val gPx = CellGap.toPx()
    fun drawStrike(from: Offset, to: Offset) {
        val end = Offset(from.x + (to.x - from.x) * progress, from.y + (to.y - from.y) * progress)
        drawLine(expGold.copy(alpha = 0.22f), from, end, strokeWidth = 16f, cap = StrokeCap.Round)
        drawLine(Color(0xFFFFDD8A).copy(alpha = 0.95f), from, end, strokeWidth = 5f, cap = StrokeCap.Round)
    }
    for (r in 0 until board.rows) if (board.rowDone(r)) {
        val y = r * (chPx + gPx) + chPx / 2f
        drawStrike(Offset(-4f, y - 2f), Offset(size.width + 4f, y + 3f))
    }
    for (c in 0 until board.cols) if (board.columnDone(c)) {
        val x = c * (cwPx + gPx) + cwPx / 2f
        drawStrike(Offset(x - 2f, -4f), Offset(x + 3f, size.height + 4f))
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

/*
 * Renders the contents of one hunt bingo cell inside a BoxScope, choosing one of two layouts from
 * HuntTarget.completed. A completed cell gets a green-tinted gradient, the struck-through species
 * name and a caption at the bottom, then a canvas overlay. An Animatable that runs once from 0 to
 * 1 drives that overlay's drawing. An open cell stacks a backdrop, a pedestal with a Pokémon
 * preview, the name and type icons, plus optional corner markers for shiny status and extra
 * requirements. The color argument is used only by the open layout.
 */

/**
 * Content of one bingo cell, drawn differently for a completed and an open cell.
 */
@Composable
private fun BoxScope.BingoCellContent(cell: HuntTarget, color: Color) {
    // Only completed is checked here; every cell that is not completed takes the open layout.
    when {
        cell.completed -> {
            Box(
                Modifier.fillMaxSize().background(
                    Brush.verticalGradient(
                        listOf(Good.copy(alpha = 0.16f), Color(0xE00A1511)),
                    ),
                ),
            )
            // remember keeps one Animatable across recompositions, so redraws do not reset the
            // progress to 0; a fresh one starting at 0 is created each time this branch enters
            // composition.
            val draw = remember { Animatable(0f) }
            // Keyed on Unit, so the animation runs once per entry into composition: a cell that
            // turns completed plays it from 0 to 1, and later recompositions do not replay it.
            LaunchedEffect(Unit) { animateCell(draw, cell) }

            Column(
                Modifier.fillMaxSize().padding(5.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The weighted spacer takes all free height, pushing the name and caption to the
                // bottom of the cell.
                Spacer(Modifier.weight(1f))
                Text(
                    expPokemonName(cell.species),
                    color = Color(0xFFB9C6C0),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    textDecoration = TextDecoration.LineThrough,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    "поймано",
                    color = Good,
                    fontSize = 8.sp,
                    fontWeight = FontWeight.Bold,
                )
            }

            // Drawn last so it sits over the label rather than under it.
            Canvas(Modifier.fillMaxSize()) { bingoCellDraw(draw, this) }
        }

        else -> {
            // The flag is true for a shiny cell or any rarity other than "common", so a non-shiny
            // "rare" cell also passes true.
            TargetBackdrop(color, cell.shiny || cell.rarity != "common", Modifier, 0.9f)

            Column(
                Modifier.fillMaxSize().padding(4.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The pedestal is placed first and aligned to the bottom, and the full-size box
                // after it centers the 52dp preview over it within the 54dp row.
                Box(Modifier.fillMaxWidth().height(54.dp), contentAlignment = Alignment.BottomCenter) {
                    Pedestal(color, Modifier.width(56.dp).height(11.dp))
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        // Falls back to the species when the cell has no preview.
                        NativePokemon("cell-${cell.index}", cell.preview.ifBlank { cell.species }, 52.dp, "", 28f)
                    }
                }
                // Shiny targets get their name in the gold accent, matching the sparkle marker.
                Text(
                    expPokemonName(cell.species),
                    color = if (cell.shiny) expGold else CubeStyle.text,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Spacer(Modifier.height(2.dp))
                TypeIcons(cell.types, size = 12.dp)
            }

            // Sparkle marker for shiny targets.
            if (cell.shiny) {
                // The sparkle sits in the top-end corner, opposite the requirement badge, with the
                // same 4dp inset.
                Box(Modifier.fillMaxSize().padding(4.dp), contentAlignment = Alignment.TopEnd) {
                    CubeIcon("sparkles", expGold, 11.dp)
                }
            }
            // Badge counting the requirements other than shiny.
            val extra = requirementChips(cell).count { it.first != "Шайни" }
            // Shiny is left out of the count because it already has its own marker: chips for
            // shiny plus two others give extra = 2 and a "+2" badge, and with no other chips no
            // badge is drawn.
            if (extra > 0) {
                Box(Modifier.fillMaxSize().padding(4.dp), contentAlignment = Alignment.TopStart) {
                    Box(
                        Modifier.background(
                            Color(0xCC090C12),
                            RoundedCornerShape(5.dp),
                        ).padding(horizontal = 4.dp),
                    ) {
                        Text("+$extra", color = Color(0xFFFFB84A), fontSize = 8.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

/**
 * Draws the ring, headline, bar and pills from the values BingoPage computed. When fullClaimed is
 * set, the ring, bar and headline switch to the gold colour.
 */
@Composable
private fun ProgressStripContent(done: Int, total: Int, board: BingoBoard, lines: Int, lineTotal: Int) {
    Box {
        GridPattern(accent = bingoAccent)
        Row(
            Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The ring fill is the share of cleared cells; for example, 12 of 25 gives 0.48.
            // SmallBar below uses the same fraction.
            Ring(
                done.toFloat() / total,
                if (board.fullClaimed) expGold else bingoAccent,
                72.dp,
                7.dp,
            ) {
                ProgressStripRingContent(done, total)
            }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                Text(
                    if (board.fullClaimed) "БИНГО! Всё поле закрыто" else "Закрыто клеток: $done из $total",
                    color = if (board.fullClaimed) expGold else CubeStyle.text,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                )
                SmallBar(
                    done.toFloat() / total,
                    if (board.fullClaimed) expGold else bingoAccent,
                    height = 6.dp,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // This pill shows the combined row and column count passed in from BingoPage.
                    Pill("Линий: $lines / $lineTotal", expGold, icon = "star")
                    // Rows and columns are counted again here for their own pills. Their sum
                    // equals the lines value shown in the pill above.
                    val rowsDone = (0 until board.rows).count { board.rowDone(it) }
                    Pill("Строк: $rowsDone / ${board.rows}", Color(0xFF5BA2FF))
                    val colsDone = (0 until board.cols).count { board.columnDone(it) }
                    Pill("Столбцов: $colsDone / ${board.cols}", Color(0xFFFF8AD0))
                }
                Text(
                    "Закрывайте целые строки и столбцы: за каждую линию дают награду, за всё поле — главный приз.",
                    color = CubeStyle.muted,
                    fontSize = 9.sp,
                    maxLines = 2,
                )
            }
        }
    }
}

/*
 * Draws the bingo sidebar: a countdown ring sits beside the remaining time and a caption. Nothing
 * is stored here, so each recomposition redraws from the remaining value and board the caller
 * passes in.
 */

/** Сайдбар бинго — кольцо обратного отсчёта и время до нового поля. */
@Composable
private fun BoxScope.SidebarTimer(remaining: Long, board: BingoBoard) {
    Row(
        Modifier.fillMaxSize().padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The ring fills by the share of the board's duration still left, so remaining 1800
        // against duration 3600 gives 0.5. Both values must be in the same unit. A clock sits in the
        // ring's centre.
        Ring(remaining.toFloat() / board.duration, bingoAccent, 62.dp, 6.dp) { CubeIcon("clock", bingoAccent, 20.dp) }
        Spacer(Modifier.width(12.dp))
        Column(verticalArrangement = Arrangement.spacedBy(3.dp), horizontalAlignment = Alignment.Start) {
            // A single line keeps the time from wrapping in the narrow row.
            Text(fmtHms(remaining), color = CubeStyle.text, fontSize = 17.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            Text("до нового поля", color = CubeStyle.muted, fontSize = 10.sp, maxLines = 1)
        }
    }
}

// Replacement counter with one bar per replacement, at most 12 bars.
@Composable
private fun BoxScope.SidebarProgress(board: BingoBoard) {
    // Fills the enclosing Box, and the 5 dp spacing separates the header row from the bar row
    // below it.
    Column(
        modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        // Because the title takes all leftover width through weight(1f), the count text is pushed
        // to the right edge.
        Row(verticalAlignment = Alignment.CenterVertically) {
            CubeIcon("magic-edit", expGold, 13.dp)
            Spacer(Modifier.width(6.dp))
            Text(
                text = "Замены целей",
                modifier = Modifier.weight(1f),
                color = CubeStyle.text,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
            // Prints the raw values as remaining over maximum, for example "3 / 5", with no
            // clamping, so it can disagree with the bars when the maximum exceeds 12.
            Text(
                text = "${board.replacementsLeft} / ${board.maxReplacements}",
                color = expGold,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // Each bar gets weight(1f), so the bars share the row width equally with 4 dp gaps, and
        // more bars means narrower bars.
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // The first replacementsLeft bars are gold and the rest are dim white. For example,
            // maximum 5 with 3 left gives bars 0 to 2 gold and bars 3 to 4 dim. A maximum of 20
            // draws only 12 bars, and a maximum of zero or less draws none.
            repeat(board.maxReplacements.coerceAtMost(12)) { index ->
                Box(
                    Modifier
                        .weight(1f)
                        .height(8.dp)
                        .background(
                            if (index < board.replacementsLeft) expGold else Color.White.copy(alpha = 0.1f),
                            RoundedCornerShape(3.dp)
                        )
                )
            }
        }
    }
}

/*
 * Draws a bingo board's reward sidebar: a title, three reward blocks fed from the board, and a
 * one-line footer pinned to the bottom.
 */

@Composable private fun BoxScope.SidebarTasks(board: BingoBoard) {
    Column(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(7.dp)) {
        SectionTitle("Награды")
        // Row and column blocks share board.linePoints and always pass false last; only the
        // full-board block takes that flag from board.fullClaimed.
        RewardBlock("Строка", "Горизонтальная линия", board.horizontal, Color(0xFF5BA2FF), board.linePoints, false)
        RewardBlock("Столбец", "Вертикальная линия", board.vertical, Color(0xFFFF8AD0), board.linePoints, false)
        RewardBlock("Всё поле", "Главный приз", board.full, expGold, board.fullPoints, board.fullClaimed)
        // Weight 1f takes all leftover column height, so the footer text sits at the bottom.
        Spacer(Modifier.weight(1f))
        Text("+200–800 XP боевого пропуска за награду", color = CubeStyle.muted, fontSize = 8.sp, maxLines = 1)
    }
}

/*
 * Two private composables for the bingo hunt page. The sidebar reads a BingoBoard's points and
 * rank and routes its button through HuntsNav to the leaderboard. The replace dialog hands a
 * HuntTarget cell to HuntsConfirm, which on confirmation fires a request through HuntsClientState.
 * Neither composable keeps local state; all effects go through nav or the request call.
 */

// Points + rank panel with a shortcut to the leaderboard.
@Composable
private fun BoxScope.SidebarNav(nav: HuntsNav, board: BingoBoard) {
    Box(Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CubeIcon("trophy", expGold, 18.dp)
            Spacer(Modifier.width(8.dp))
            // weight(1f) gives the text column all width left after the icon and spacer, keeping
            // the fixed 96 dp button at the row's end.
            Column(Modifier.weight(1f)) {
                Text("${board.points} очк.", color = expGold,
                    fontSize = 12.sp, fontWeight = FontWeight.Bold)
                // A rank of zero or below counts as unranked, so a generic label shows instead of
                // "#0".
                Text(if (board.rank > 0) "место #${board.rank} в бинго" else "очки бинго",
                    color = CubeStyle.muted, fontSize = 9.sp)
            }
            ExpButton("Рейтинг", Modifier.width(96.dp), primary = false, height = 32.dp) { nav.leaders() }
        }
    }
}

// Confirmation dialog for spending a daily replacement on a bingo cell.
@Composable
private fun cellModalNavContent(nav: HuntsNav, cell: HuntTarget) {
    // Confirming sends a "replace" request carrying only the cell's index, under the "cell" key.
    HuntsConfirm(
        nav = nav,
        title = "Заменить ${expPokemonName(cell.species)}?",
        message = listOf("Будет потрачена 1 дневная замена.", "Новая цель выбирается случайно."),
        confirmLabel = "Заменить",
        accent = bingoAccent,
        onConfirm = {
            HuntsClientState.request("replace", "cell" to cell.index)
        },
    )
}

/** The modal for one cell: a dimmed backdrop that dismisses on click and a panel holding its body. */
@Composable
private fun cellDetail(nav: HuntsNav, board: BingoBoard, cell: HuntTarget) {
    val color = if (cell.completed) Good else targetColor(cell)
    Box(Modifier.fillMaxSize().background(Color(0xD903050A)).clickable { nav.dismiss() }, contentAlignment = Alignment.Center) {
        ExpPanel(Modifier.width(600.dp).height(380.dp).clickable { }, color, true, 16.dp, clipContent = true) {
            cellModalBody(color, cell, board, nav)
        }
    }
}

/*
 * Renders the modal body for one bingo cell: a backdrop, the target's model over a pedestal, and a
 * summary column with name, types, catch status, requirements and a replace button. Data flows one
 * way from the HuntTarget and BingoBoard into the layout. The only callbacks go through nav:
 * dismiss closes the modal and show opens the replacement flow. Completion times are formatted
 * with the shared TimeFormat.
 */
/** Modal body: backdrop, the target Pokémon on a pedestal, and a summary with its
 *  types, catch state, requirements and a button to replace the target. */
@Composable
private fun BoxScope.cellModalBody(
    color: Color, cell: HuntTarget, board: BingoBoard, nav: HuntsNav,
) {
    // Any rarity other than "common" gets the same highlighted backdrop as a shiny target.
    TargetBackdrop(color, shiny = cell.shiny || cell.rarity != "common", intensity = 0.8f)

    Row(
        Modifier.fillMaxSize().padding(18.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Model on a pedestal; dimmed once the cell is completed.
        Box(Modifier.width(230.dp).fillMaxHeight(), contentAlignment = Alignment.BottomCenter) {
            // Box stacks children in order, so the pedestal is drawn first and the model box fills
            // the same area on top of it.
            Pedestal(color, Modifier.width(220.dp).height(44.dp))
            Box(
                Modifier.fillMaxSize().alpha(if (cell.completed) 0.55f else 1f),
                contentAlignment = Alignment.Center,
            ) {
                // A blank preview falls back to the species, so a preview of "" with species
                // "pikachu" passes "pikachu".
                val icky = cell.preview.ifBlank { cell.species }
                NativePokemon("modal-cell", icky, 210.dp, "", 30f)
            }
        }

        // Summary.
        Column(
            Modifier.weight(1f).fillMaxHeight(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    // index is zero-based, so cell 0 is shown as #1.
                    Text("Цель бинго #${cell.index + 1}", color = CubeStyle.muted, fontSize = CubeType.caption)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Shiny cells get both the sparkle icon and the gold name colour.
                        if (cell.shiny) { CubeIcon("sparkles", expGold, 14.dp); Spacer(Modifier.width(4.dp)) }
                        Text(
                            expPokemonName(cell.species),
                            color = if (cell.shiny) expGold else CubeStyle.text,
                            fontSize = 17.sp, fontWeight = FontWeight.Bold,
                            maxLines = 1, overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                ExpButton("Закрыть", primary = false, height = 30.dp) { nav.dismiss() }
            }

            TypePills(cell.types)

            if (cell.completed) {
                // A completedAt of zero or less means no catch time was recorded, so a generic
                // caught text is shown. Otherwise the value is read as epoch milliseconds and
                // shown in the system zone.
                Pill(if (cell.completedAt > 0) "Поймано в ${TimeFormat.format(Instant.ofEpochMilli(cell.completedAt))}" else "Уже поймано",
                    color = Good, icon = "check")
            } else {
                Pill("Ещё не поймано", color = Color(0xFFFFB84A), icon = "target")
            }

            SectionTitle("Что нужно поймать")
            RequirementChips(cell, maxLines = 2)

            // The weighted spacer takes up the leftover height, pushing the hint and the replace
            // button to the bottom of the column.
            Spacer(Modifier.weight(1f))

            Text(
                "Поймайте такого покемона в обычной игре. Клетка закроется сама, сдавать его не нужно.",
                color = CubeStyle.muted, fontSize = 9.sp, maxLines = 3,
            )
            // Completion is checked first, so a closed cell shows the closed label even if
            // replacements remain.
            val replaceLabel = when {
                cell.completed -> "Клетка закрыта"
                board.replacementsLeft > 0 -> "Заменить цель (осталось ${board.replacementsLeft})"
                else -> "Замены закончились"
            }
            // Uses the same conditions as the label. For example, a closed cell with 2
            // replacements left is disabled, and an open cell with 0 left is disabled too.
            val canReplace = !cell.completed && board.replacementsLeft > 0
            // On click, nav.show swaps the modal content for cellModalNavContent for this cell.
            ExpButton(
                replaceLabel, modifier = Modifier.fillMaxWidth(), icon = "magic-edit", primary = false,
                enabled = canReplace, height = 38.dp,
            ) { nav.show { cellModalNavContent(nav, cell) } }
        }
    }
}

/*
 * Supplies the ring's centre for the hunts progress strip as two stacked Text nodes styled from
 * CubeStyle.
 */

// Content drawn inside the progress strip's ring: the done count above "из <total>".
@Composable
private fun BoxScope.ProgressStripRingContent(done: Int, total: Int) {
    // Centring keeps the shorter count aligned over the wider total label.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(done.toString(), color = CubeStyle.text, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        // Values render as given, so zero, negative or done above total show unchanged.
        Text("из $total", color = CubeStyle.muted, fontSize = 8.sp)
    }
}
