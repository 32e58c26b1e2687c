/*
 * What the hunts pages share beside the drawing kit: the hunt and bingo accents, a target's, tier's
 * and gender's colour, the requirement chips of a target, reward and nature names, IV pips, a small
 * bar, the plate behind grouped lines, and the confirm dialog.
 */
package net.valdator.hud.client.hunts

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.text.style.TextOverflow
import net.valdator.hud.client.expedition.ExpButton
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.NativeItem
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.Pill
import net.valdator.hud.client.expedition.expGold
import net.valdator.hud.client.expedition.expTypeColor
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle

/** Accent of the hunts pages. */
val huntAccent = Color(0xFFFF6F5E)

/** Accent of the bingo pages. */
val bingoAccent = Color(0xFFB88CFF)

/** A target's colour: the colour of its first type. */
fun targetColor(target: HuntTarget): Color = expTypeColor(target.types.firstOrNull().orEmpty())

/** A colour taken from a species' name, for a candidate drawn before its types are known. */
fun targetBase(species: String): Color =
    Color.hsv(((species.substringAfter(':').hashCode() and 0x7fffffff) % 360).toFloat(), 0.45f, 0.75f)

private val TierColors = listOf(Color(0xFF63E6BE), Color(0xFF5BA2FF), Color(0xFFB07CFF), expGold)

/** The global hunt's accent, or a solo tier's colour by its place in the overview's tiers. */
internal fun tierColor(tier: String): Color {
    if (tier == "global") return huntAccent
    val index = HuntsClientState.overview?.tiers?.indexOfFirst { it.id == tier } ?: -1
    return if (index < 0) huntAccent else TierColors[index % TierColors.size]
}

/** A solo tier's name from the overview, else its id with a capital. */
internal fun tierTitle(tier: String): String =
    HuntsClientState.overview?.tiers?.find { it.id == tier }?.name?.ifBlank { null }
        ?: tier.replaceFirstChar { it.uppercase() }

internal fun tierIcon(tier: String): String = if (tier == "global") "users" else "target"

/** "cobblemon:adamant" -> "Adamant". */
fun natureName(nature: String): String = nature.substringAfter(':').replaceFirstChar { it.uppercase() }

fun genderName(gender: String): String = when (gender.lowercase()) {
    "male" -> "♂ Самец"
    "female" -> "♀ Самка"
    "genderless" -> "Бесполый"
    else -> ""
}

fun genderColor(gender: String): Color = when (gender.lowercase()) {
    "male" -> Color(0xFF5BA2FF)
    "female" -> Color(0xFFFF8AD0)
    else -> CubeStyle.muted
}

/** A reward's title (or its item's name) with the count when above 1. */
fun rewardName(reward: HuntReward): String {
    val name = reward.title.ifBlank { reward.item.substringAfter(':').replace('_', ' ') }
    return if (reward.count > 1) "$name ×${reward.count}" else name
}

/** What a caught Pokemon must have to count for a target: text, colour and icon of each chip. */
fun requirementChips(target: HuntTarget): List<Triple<String, Color, String>> = buildList {
    if (target.shiny) add(Triple("Шайни", expGold, "sparkles"))
    if (target.form.isNotBlank()) add(Triple("Форма: ${target.form.replaceFirstChar { it.uppercase() }}", Color(0xFF5BA2FF), "star"))
    if (genderName(target.gender).isNotBlank()) add(Triple(genderName(target.gender), genderColor(target.gender), "user"))
    if (target.nature.isNotBlank()) add(Triple("Характер: ${natureName(target.nature)}", Color(0xFF8BE98B), "leaf"))
    target.ivs.forEach { add(Triple("IV: $it", Color(0xFFFFB84A), "chart")) }
}

/** One requirement line: its icon and text in its colour. */
@Composable
fun ReqLine(text: String, color: Color, icon: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        CubeIcon(icon, color, 12.dp)
        Spacer(Modifier.width(6.dp))
        Text(text, color = color, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** A target's requirements as pills, wrapped onto at most [maxLines] lines. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun RequirementChips(target: HuntTarget, maxLines: Int = Int.MAX_VALUE) {
    val chips = requirementChips(target)
    if (chips.isEmpty()) {
        Text("Любой покемон этого вида", color = CubeStyle.textSoft, fontSize = 11.sp)
        return
    }
    FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalArrangement = Arrangement.spacedBy(4.dp), maxLines = maxLines) {
        chips.forEach { (text, color, icon) -> Pill(text, color, icon = icon, compact = true) }
    }
}

/** The items of up to [max] rewards, each drawn by the game at [size] under key "[key]-i". */
@Composable
fun RewardIcons(rewards: List<HuntReward>, key: String, region: String, size: Dp, max: Int = rewards.size, dense: Boolean = false) {
    Row(horizontalArrangement = Arrangement.spacedBy(if (dense) 2.dp else 6.dp)) {
        rewards.take(max).forEachIndexed { i, reward -> NativeItem("$key-$i", reward.item, size, region) }
    }
}

/** Six bars, one for each IV, filled to its share of 31. */
@Composable
fun IvPips(ivs: List<Int>, modifier: Modifier = Modifier) {
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(3.dp)) {
        ivs.forEach { iv ->
            Box(Modifier.weight(1f).height(5.dp).background(Color.White.copy(alpha = 0.08f), RoundedCornerShape(2.dp))) {
                Box(
                    Modifier.fillMaxWidth((iv / 31f).coerceIn(0f, 1f)).fillMaxHeight()
                        .background(if (iv >= 31) expGold else Color(0xFF63E6BE), RoundedCornerShape(2.dp))
                )
            }
        }
    }
}

/** A thin rounded bar filled to [fraction]. */
@Composable
fun SmallBar(fraction: Float, color: Color, height: Dp = 6.dp) {
    Box(Modifier.fillMaxWidth().height(height).background(Color.White.copy(alpha = 0.08f), RoundedCornerShape(height / 2))) {
        Box(Modifier.fillMaxWidth(fraction.coerceIn(0f, 1f)).fillMaxHeight().background(color, RoundedCornerShape(height / 2)))
    }
}

/** A faint rounded plate behind a group of lines. */
fun Modifier.plate(): Modifier = this
    .background(Color.White.copy(alpha = 0.04f), RoundedCornerShape(8.dp))
    .border(1.dp, Color.White.copy(alpha = 0.06f), RoundedCornerShape(8.dp))

/**
 * A modal asking to confirm an action: the title, the message lines, and a cancel and a confirm
 * button. Confirming closes the modal, then runs [onConfirm].
 */
@Composable
internal fun HuntsConfirm(
    nav: HuntsNav,
    title: String,
    message: List<String>,
    confirmLabel: String,
    accent: Color = huntAccent,
    onConfirm: () -> Unit,
) {
    Box(Modifier.fillMaxSize().background(Color(0xD903050A)).clickable { nav.dismiss() }, contentAlignment = Alignment.Center) {
        ExpPanel(Modifier.width(420.dp).clickable { }, accent, true, padding = 18.dp) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(title, color = CubeStyle.text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                message.forEach { Text(it, color = CubeStyle.muted, fontSize = 11.sp) }
                Spacer(Modifier.height(6.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    ExpButton("Отмена", Modifier.weight(1f), primary = false) { nav.dismiss() }
                    ExpButton(confirmLabel, Modifier.weight(1f), accent = accent) { nav.dismiss(); onConfirm() }
                }
            }
        }
    }
}
