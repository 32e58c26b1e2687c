/*
 * Renders a guild's perk tree from a guild JSON object as a pannable, zoomable board drawn over an
 * animated night-sky backdrop. GuildSkillTree reads the perk catalog, unlocked perks, points,
 * level and permissions through the tree* accessors at the end of the file, which return defaults
 * instead of failing on missing keys. It places each catalog perk on a grid with one row per
 * treeBranches entry, then draws a connector from each perk to the perk named in its "requires"
 * field. Zoom and pan are remembered state shared by the header buttons, the drag and wheel
 * handlers, and the graphicsLayer that transforms the tree box. A coroutine advances skyClock,
 * which the backdrop Canvas reads to animate, and each node's button passes its id to
 * GuildClientState.unlockPerk.
 */
package net.valdator.hud.client.guild

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.delay
import java.util.Locale
import kotlin.math.sin
import net.valdator.hud.client.ui.CubeButton
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle

// One row of the tree per branch, in this order.
private val treeBranches = listOf(
    TreeBranch("COMMUNITY", "Участники", CubeStyle.success, "users"),
    TreeBranch("UTILITY", "Варпы", CubeStyle.accent, "map-pin"),
    TreeBranch("EFFECTS", "Эффекты", CubeStyle.purple, "sparkles"),
    TreeBranch("COBBLEMON", "Покемон", CubeStyle.warning, "circle"),
    TreeBranch("ECONOMY", "Экономика", CubeStyle.warning, "wallet"),
    TreeBranch("BATTLE", "Сражения", CubeStyle.danger, "sword"),
)

/**
 * The lists derived from the guild are rebuilt on every composition rather than remembered, so the
 * layout always follows the latest guild object passed in.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun GuildSkillTree(guild: JsonObject) {
    // A missing or non-array key yields an empty array, so the tree simply renders empty; each
    // element must still be a JSON object, or asJsonObject throws.
    val catalog = guild.treeArray("perkCatalog").map { it.asJsonObject }
    val timedBonuses = guild.treeArray("timedBonuses").map { it.asJsonObject }
    // Perks are matched by their "node_id" field here but by "id" in the catalog; an entry without
    // node_id adds an empty string to the set.
    val unlocked = guild.treeArray("perks").map { it.asJsonObject.treeString("node_id") }.toSet()
    val points = guild.treeInt("perkPointsAvailable")
    val level = guild.treeInt("level")
    // Only this permission enables purchases, through the affordable flag below.
    val canManage = guild.treeArray("permissions").any { it.asString == "MANAGE_PERKS" }

    // Columns follow catalog order within a branch, with x = 180 + column * 205 and y = 38 + row *
    // 150 in dp; for example, the third EFFECTS perk (row 2, column 2) sits at (590, 338). Perks
    // whose branch matches no treeBranches id are dropped.
    val nodes = treeBranches.flatMapIndexed { rowIndex, branch ->
        catalog.filter { it.treeString("branch") == branch.id }.mapIndexed { columnIndex, perk ->
            TreeNode(perk, 180 + columnIndex * 205, 38 + rowIndex * 150)
        }
    }
    // Used to find each node's parent; if two perks share an id, associateBy keeps the later one.
    val byId = nodes.associateBy { it.data.treeString("id") }

    // 0.85 is also the value restored by the fit button, so the two must change together.
    var zoom by remember { mutableFloatStateOf(0.85f) }
    var pan by remember { mutableStateOf(Offset(8f, 8f)) }
    var skyClock by remember { mutableFloatStateOf(0f) }
    val nodeWidth = 174.dp
    val nodeHeight = 112.dp

    // Seconds since first composition, drives the animated backdrop.
    LaunchedEffect(Unit) {
        // Elapsed time is measured from when the effect starts, so the animation restarts from
        // zero if the effect is relaunched.
        val start = System.nanoTime()
        while (true) {
            // Converts nanoseconds to seconds; writing the state every 50 ms makes the backdrop
            // Canvas, which reads skyClock, redraw at about 20 frames per second.
            skyClock = (System.nanoTime() - start) / 1_000_000_000f
            delay(50)
        }
    }

    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(7.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("Древо развития гильдии", color = CubeStyle.text, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                Text("Перетаскивайте мышью, масштабируйте колёсиком", color = CubeStyle.muted, fontSize = 9.sp)
                if (timedBonuses.isNotEmpty()) {
                    Text(
                        timedBonuses.joinToString(" · ") { bonus ->
                            val label = if (bonus.treeString("bonus_type") == "shiny") "Шайни" else "Поимка"
                            // expires_at is treated as seconds and scaled to milliseconds before
                            // being compared with the wall clock; integer division floors the
                            // result, so 150 s left shows 2 min, and expired bonuses clamp to 0.
                            val minutes = ((bonus.treeLong("expires_at") * 1000L - System.currentTimeMillis()) / 60000L).coerceAtLeast(0)
                            "$label ×${"%.2f".format(Locale.ROOT, bonus.treeDouble("multiplier"))} · $minutes мин"
                        },
                        color = CubeStyle.warning,
                        fontSize = 8.sp,
                    )
                }
            }
            // Missing fields show as 0 because treeInt falls back to 0.
            Text("$points оч. · уровень $level", color = CubeStyle.success, fontSize = 10.sp)
            Spacer(Modifier.width(8.dp))
            // Buttons step by 0.1 within the same 0.50 to 1.50 range that the wheel handler
            // enforces.
            CubeButton("−") { zoom = (zoom - 0.1f).coerceAtLeast(0.50f) }
            Spacer(Modifier.width(4.dp))
            CubeButton("+") { zoom = (zoom + 0.1f).coerceAtMost(1.50f) }
            Spacer(Modifier.width(4.dp))
            // Restores both the initial zoom and the initial pan.
            CubeButton("Вписать", icon = "maximize") { zoom = 0.85f; pan = Offset(8f, 8f) }
        }

        // clipToBounds keeps the scaled and translated tree inside the rounded viewport; each drag
        // consumes the change and adds its raw pixel delta to pan.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF170B27), RoundedCornerShape(11.dp))
                .border(1.dp, CubeStyle.muted.copy(alpha = .55f), RoundedCornerShape(11.dp))
                .clipToBounds()
                .pointerInput(Unit) { detectDragGestures { change, drag -> change.consume(); pan += drag } }
                // Mouse wheel zooms the tree.
                .onPointerEvent(PointerEventType.Scroll) { event ->
                    val dy = event.changes.firstOrNull()?.scrollDelta?.y ?: 0f
                    // A positive wheel delta zooms out by 0.04 per unit; for example, 0.85 with dy
                    // = 1 becomes 0.81, and the result is clamped to the button range.
                    if (dy != 0f) zoom = (zoom - dy * 0.04f).coerceIn(0.50f, 1.50f)
                },
        ) {
            // The backdrop sits outside the graphicsLayer, so zoom and pan never move it.
            Canvas(Modifier.fillMaxSize()) {
                val time = skyClock
                drawRect(Brush.verticalGradient(listOf(Color(0xFF25133B), Color(0xFF170C2C), Color(0xFF0B0719))))
                drawRect(Brush.radialGradient(listOf(Color(0xAA6D3D9E), Color(0x55503279), Color.Transparent), center = Offset(size.width * .65f, size.height * .30f), radius = size.maxDimension * .72f))
                drawRect(Brush.radialGradient(listOf(Color(0x995A3A83), Color.Transparent), center = Offset(size.width * .15f, size.height * .83f), radius = size.maxDimension * .56f))

                // Each aurora's alpha oscillates between 0.28 and 0.64, and the right glow runs
                // 2.2 radians out of phase with the left.
                val leftAurora = .46f + .18f * sin(time * .65f)
                val rightAurora = .46f + .18f * sin(time * .65f + 2.2f)
                drawRect(Brush.radialGradient(listOf(Color(0xFFAD75DB).copy(alpha = leftAurora), Color.Transparent), center = Offset(0f, size.height * (.46f + .08f * sin(time * .35f))), radius = size.width * .34f))
                drawRect(Brush.radialGradient(listOf(Color(0xFF8E67D0).copy(alpha = rightAurora), Color.Transparent), center = Offset(size.width, size.height * (.54f + .08f * sin(time * .29f + 1f))), radius = size.width * .34f))

                val starColor = Color(0x99B49BD8)
                val brightStarColor = Color(0xFFE8D9FF)
                // Positions use fixed modular sequences, so every frame places each block at the
                // same spot; index 1, for instance, gives (113 + 17) % 997 = 130, about 13% of the
                // width.
                repeat(200) { index ->
                    val x = size.width * (((index * 113 + 17) % 997) / 997f)
                    val y = size.height * (((index * 197 + 43) % 991) / 991f)
                    // This local size shadows the DrawScope size inside the loop body; every
                    // seventh block is drawn at double size.
                    val size = if (index % 7 == 0) 12.dp.toPx() else 6.dp.toPx()
                    val color = if (index % 3 == 0) Color(0x445F3C80) else Color(0x30402A62)
                    drawRect(color, Offset(x, y), Size(size, size))
                }
                repeat(95) { index ->
                    val x = size.width * (((index * 79 + 29) % 983) / 983f)
                    val y = size.height * (((index * 137 + 61) % 977) / 977f)
                    // Every thirteenth star is larger and gets a cross of glow lines.
                    val bright = index % 13 == 0
                    val color = if (bright) brightStarColor else starColor
                    val radius = if (bright) 1.5.dp.toPx() else .75.dp.toPx()
                    drawCircle(color, radius, center = Offset(x, y))
                    if (bright) {
                        val glow = 4.dp.toPx()
                        drawLine(Color(0x99CBAEF0), Offset(x - glow, y), Offset(x + glow, y), strokeWidth = .7.dp.toPx())
                        drawLine(Color(0x99CBAEF0), Offset(x, y - glow), Offset(x, y + glow), strokeWidth = .7.dp.toPx())
                    }
                }

                // Motes drifting upward along both edges.
                repeat(24) { index ->
                    val side = index % 2 == 0
                    // The lane stays within about 2.5% to 17.4% of the width from an edge; even
                    // indexes use the left edge and odd ones are mirrored to the right.
                    val lane = .025f + (((index * 37) % 100) / 100f) * .150f
                    val x = size.width * if (side) lane else 1f - lane
                    val speed = .012f + (index % 4) * .004f
                    // The fractional part of time * speed plus a per-index offset is measured up
                    // from the bottom, so each mote rises and wraps back down; at 0.012 to 0.024
                    // heights per second, one climb takes about 42 to 83 seconds.
                    val y = size.height * (1f - (((time * speed) + ((index * 41) % 97) / 97f) % 1f))
                    // The raw sine ranges from -0.05 to 0.75, and clamping keeps a faint minimum
                    // of 0.12; the halo uses 18% of this alpha.
                    val twinkle = (.35f + .40f * sin(time * 1.3f + index * 1.7f)).coerceIn(.12f, .75f)
                    drawCircle(Color(0xFFDCB9FF).copy(alpha = twinkle * .18f), 5.dp.toPx(), Offset(x, y))
                    drawCircle(Color(0xFFEBD7FF).copy(alpha = twinkle), 1.2.dp.toPx(), Offset(x, y))
                }
            }

            // The fixed 850 by 950 dp tree is scaled from its top-left corner and then translated
            // by pan, so pan stays in screen pixels regardless of zoom.
            Box(
                Modifier
                    .size(850.dp, 950.dp)
                    .graphicsLayer {
                        scaleX = zoom
                        scaleY = zoom
                        transformOrigin = TransformOrigin(0f, 0f)
                        translationX = pan.x
                        translationY = pan.y
                    },
            ) {
                Canvas(Modifier.fillMaxSize()) {
                    // The trunk runs at x = 133 dp; each branch stub sits at y = 93 + row * 150,
                    // which is node top (38) plus 55, near the vertical middle of a 112 dp node,
                    // and ends at x = 180, the first column's left edge.
                    val stemX = 133.dp.toPx()
                    drawLine(Color(0xFF3E5270), Offset(stemX, 78.dp.toPx()), Offset(stemX, 828.dp.toPx()), strokeWidth = 2.dp.toPx())
                    treeBranches.forEachIndexed { row, branch ->
                        val y = (93 + row * 150).dp.toPx()
                        drawLine(branch.color.copy(alpha = .60f), Offset(stemX, y), Offset(180.dp.toPx(), y), strokeWidth = 2.dp.toPx(), cap = StrokeCap.Round)
                    }
                    nodes.forEach { node ->
                        val parent = byId[node.data.treeString("requires")] ?: return@forEach
                        // The connector runs from the parent's right edge (x + 174, matching
                        // nodeWidth) to the child's left edge at the same mid-height offset, and
                        // turns green once the parent is unlocked.
                        val start = Offset((parent.x + 174).dp.toPx(), (parent.y + 55).dp.toPx())
                        val end = Offset(node.x.dp.toPx(), (node.y + 55).dp.toPx())
                        drawLine(
                            if (unlocked.contains(parent.data.treeString("id"))) CubeStyle.success else Color(0xFF3E5270),
                            start,
                            end,
                            strokeWidth = 2.dp.toPx(),
                            cap = StrokeCap.Round,
                        )
                    }
                }
                treeBranches.forEachIndexed { row, branch ->
                    Column(Modifier.offset(10.dp, (47 + row * 150).dp).width(118.dp)) {
                        CubeIcon(branch.icon, branch.color, 19.dp)
                        Spacer(Modifier.height(4.dp))
                        Text(branch.title, color = branch.color, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    }
                }
                nodes.forEach { node ->
                    val perk = node.data
                    val id = perk.treeString("id")
                    val isUnlocked = unlocked.contains(id)
                    // first would throw if no branch matched, but nodes were built only from perks
                    // whose branch exists in treeBranches.
                    val branch = treeBranches.first { it.id == perk.treeString("branch") }
                    val requiredId = perk.treeString("requires")
                    // A missing requiredLevel reads as 0, and a blank prerequisite counts as
                    // satisfied.
                    val locked = level < perk.treeInt("requiredLevel") || (requiredId.isNotBlank() && !unlocked.contains(requiredId))
                    // Every condition must hold; with cost 3 and 2 points available, the node is
                    // not affordable and keeps the grey border.
                    val affordable = !isUnlocked && !locked && points >= perk.treeInt("cost") && canManage
                    Column(
                        Modifier
                            .offset(node.x.dp, node.y.dp)
                            .size(nodeWidth, nodeHeight)
                            .background(Color(0xFF182231), RoundedCornerShape(9.dp))
                            .border(2.dp, if (isUnlocked) CubeStyle.success else if (affordable) branch.color else Color(0xFF425064), RoundedCornerShape(9.dp))
                            .padding(8.dp),
                        verticalArrangement = Arrangement.spacedBy(3.dp),
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            CubeIcon(if (isUnlocked) "check" else branch.icon, if (isUnlocked) CubeStyle.success else branch.color, 16.dp)
                            Spacer(Modifier.width(5.dp))
                            Text(
                                perk.treeString("title"),
                                color = CubeStyle.text,
                                fontSize = 9.sp,
                                fontWeight = FontWeight.Bold,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 2,
                            )
                        }
                        // Descriptions come from the fixed client-side table below rather than
                        // from the catalog JSON; unknown ids get the generic text.
                        Text(
                            treeDescription(id),
                            color = CubeStyle.muted,
                            fontSize = 7.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                            modifier = Modifier.weight(1f),
                        )
                        // Unlocked is checked first, so an unlocked perk shows as learned even if
                        // its level requirement is no longer met.
                        CubeButton(
                            when {
                                isUnlocked -> "Изучено"
                                locked -> "Нужен ур. ${perk.treeInt("requiredLevel")}"
                                else -> "Открыть · ${perk.treeInt("cost")} оч."
                            },
                            if (isUnlocked) "check" else "sparkles",
                            affordable,
                            affordable,
                            modifier = Modifier.fillMaxWidth(),
                        ) { GuildClientState.unlockPerk(id) }
                    }
                }
            }
        }
    }
}

// Client-side description text for known perk ids.
private fun treeDescription(id: String): String = when (id) {
    "utility_warp_1" -> "Лимит точек: +1 варп · использовать может вся гильдия"
    "utility_warp_2" -> "Лимит точек: ещё +2 варпа · нужен первый уровень"
    "community_roster_1" -> "Вместимость состава: +2 участника · действует на всю гильдию"
    "community_roster_2" -> "Вместимость состава: ещё +4 участника · нужен первый уровень"
    "community_nameplate" -> "Название гильдии над ником участников"
    "effect_speed_1" -> "Постоянная скорость I для участников"
    "effect_haste_1" -> "Постоянная спешка I для участников"
    "pokemon_catch_1" -> "Шанс поимки ×1,05 для участников"
    "pokemon_shiny_1" -> "Шанс шайни ×1,10 для участников"
    "battle_reward_1" -> "+20% наград за боевое задание"
    "economy_tax_1" -> "Гильдейский налог снижен на 10%"
    else -> "Улучшение гильдии"
}

/**
 * The accessors return a default when the key is absent or JSON null; a present value is converted
 * by Gson's as* methods.
 */
private fun JsonObject.treeString(key: String): String =
    if (has(key) && !get(key).isJsonNull) get(key).asString else ""

private fun JsonObject.treeInt(key: String): Int =
    if (has(key) && !get(key).isJsonNull) get(key).asInt else 0

private fun JsonObject.treeLong(key: String): Long =
    if (has(key) && !get(key).isJsonNull) get(key).asLong else 0L

// Missing values default to a neutral multiplier.
private fun JsonObject.treeDouble(key: String): Double =
    if (has(key) && !get(key).isJsonNull) get(key).asDouble else 1.0

/**
 * A fresh empty array is returned for an absent, null or non-array value, so callers can iterate
 * without checks.
 */
private fun JsonObject.treeArray(key: String): JsonArray =
    if (has(key) && get(key).isJsonArray) getAsJsonArray(key) else JsonArray()
