/*
 * Provides three styled Compose controls: a button, a label pill and a segmented tab bar, all
 * drawn with the same rounded shapes, colours and fonts. The button and each tab keep their own
 * remembered interaction source, so hover state comes from the same pointer tracking that their
 * clickable uses. For the button, hover drives three things: a hover sound, an animated glow on
 * the fill, and a heavier border. Clicks on the button and the tabs play a sound through UiSounds
 * and then call the caller's callback. The pill has no interaction state and only shows text and
 * an icon.
 */
package net.valdator.hud.client.plus

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import net.valdator.hud.client.expedition.UiSounds
import net.valdator.hud.client.expedition.expAccent
import net.valdator.hud.client.expedition.expInk
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType

/** The expedition button: hover glow + sound. */
@Composable
fun SButton(
    label: String,
    modifier: Modifier = Modifier,
    icon: String? = null,
    primary: Boolean = true,
    danger: Boolean = false,
    enabled: Boolean = true,
    height: Dp = 40.dp,
    accent: Color = expAccent,
    // Other names the screens pass the accent under.
    color: Color = accent,
    tint: Color = color,
    accentColor: Color = tint,
    onClick: () -> Unit
) {
    // Remembered so hover tracking survives recomposition, and passed to clickable below so the
    // hover flow sees pointer events on this row.
    val interaction = remember { MutableInteractionSource() }
    val hovered by interaction.collectIsHoveredAsState()
    // Danger replaces any accent passed in, and base is used only by the primary fill and the
    // border.
    val base = when {
        danger -> CubeStyle.danger
        else -> accentColor
    }
    val shape = RoundedCornerShape(10.dp)
    // Keyed on hovered, so the sound plays once each time the pointer enters. It does not play on
    // other recompositions, and leaving does nothing.
    LaunchedEffect(hovered) { if (hovered && enabled) UiSounds.play(UiSounds.Kind.HOVER) }
    // Glow moves between 0 and 1 over 140 ms. At 0 the primary gradient alphas are 0.85 and 0.62,
    // and at 1 they are 0.95 and 0.82.
    val glow by animateFloatAsState(if (hovered && enabled) 1f else 0f, tween(140))

    // Disabled is checked first, so a disabled primary button gets the neutral gradient rather
    // than the accent.
    val fill = when {
        !enabled -> Brush.verticalGradient(listOf(Color(0xFF2A2F36), Color(0xFF20252B)))
        primary -> Brush.verticalGradient(listOf(
            base.copy(alpha = 0.85f + 0.10f * glow),
            base.copy(alpha = 0.62f + 0.20f * glow)
        ))
        else -> Brush.verticalGradient(listOf(Color(0xFF232A33), Color(0xFF181D24)))
    }
    // One colour is shared by the icon and the label so they always match.
    val fg = if (!enabled) CubeStyle.muted else if (primary) expInk else CubeStyle.text

    Row(
        modifier = modifier
            .heightIn(min = height)
            .clip(shape)
            .background(fill, shape)
            .border(
                width = if (hovered && enabled) 2.dp else 1.dp,
                color = when {
                    // A primary button keeps its accent border whether hovered or not. A secondary
                    // button shows base only while hovered. Hover while enabled also widens the
                    // border from 1 dp to 2 dp.
                    !enabled -> CubeStyle.border.copy(alpha = 0.5f)
                    primary -> base.copy(alpha = 0.95f)
                    hovered -> base
                    else -> CubeStyle.border
                },
                shape = shape
            )
            .clickable(
                interactionSource = interaction,
                indication = null,
                enabled = enabled
            ) {
                // Danger is checked before primary, so a primary danger button plays DANGER. When
                // enabled is false, clickable does not fire, so no sound plays.
                UiSounds.play(if (danger) UiSounds.Kind.DANGER
                              else if (primary) UiSounds.Kind.PRIMARY else UiSounds.Kind.CLICK)
                onClick()
            }
            .padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The spacer exists only when there is an icon, so a label without an icon stays centred.
        if (icon != null) {
            CubeIcon(name = icon, tint = fg, size = 14.dp)
            Spacer(Modifier.width(6.dp))
        }
        // Long labels wrap to at most three lines and then end in an ellipsis.
        Text(
            label, color = fg, fontSize = 11.sp, fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            maxLines = 3, lineHeight = 13.sp,
            overflow = TextOverflow.Ellipsis,
            // The label must not sprawl edge-to-edge — wrap to content and let
            // the row arrangement keep extra width as symmetric gutters.
            modifier = Modifier.weight(1f, false)
        )
    }
}

/** Small tinted label pill (role / status / flag). */
@Composable
fun SPill(text: String, color: Color, modifier: Modifier = Modifier,
          icon: String? = null, solid: Boolean = false) {
    // The pill has no hover or click handling and is display only.
    val shape = RoundedCornerShape(7.dp)
    Row(
        modifier = modifier
            .clip(shape)
            .background(if (solid) Color(0xEE090D12) else color.copy(alpha = 0.16f), shape)
            .border(1.dp, color.copy(alpha = 0.5f), shape)
            .padding(horizontal = 7.dp, vertical = 3.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (icon != null) {
            CubeIcon(name = icon, tint = color, size = 11.dp)
            Spacer(Modifier.width(4.dp))
        }
        // No overflow is set here, so text past three lines is cut off rather than ending in an
        // ellipsis.
        Text(
            text,
            color = color,
            fontSize = CubeType.caption,
            fontWeight = FontWeight.Bold,
            maxLines = 3,
            lineHeight = 11.sp,
            modifier = Modifier.weight(1f, false)
        )
    }
}

/** Segmented tab control with both a label and optional count badge. */
@Composable
fun Segmented(
    options: List<Triple<String, String, Int>>, // (id, label, badge)
    selected: String,
    accent: Color,
    modifier: Modifier = Modifier,
    onSelect: (String) -> Unit
) {
    // The outer track holds the tabs in a row with 3 dp gaps.
    val shape = RoundedCornerShape(10.dp)
    Row(
        modifier = modifier
            .clip(shape)
            .background(Color(0x66000000), shape)
            .border(1.dp, CubeStyle.border, shape)
            .padding(3.dp),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The selected tab is found by id equality, so every option that shares the selected id is
        // highlighted.
        options.forEach { (id, label, badge) ->
            val on = id == selected
            // This remember sits inside the loop, so Compose ties its state to the tab's position
            // in the list, not to its id.
            val interaction = remember { MutableInteractionSource() }
            val hover by interaction.collectIsHoveredAsState()
            // weight(1f) gives every tab an equal share of the width whatever its label length.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 34.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(when {
                        // Selection takes priority over hover, so the selected tab does not change
                        // colour under the pointer.
                        on -> accent.copy(alpha = 0.9f)
                        hover -> Color(0x22FFFFFF)
                        else -> Color.Transparent
                    }, RoundedCornerShape(8.dp))
                    .clickable(interactionSource = interaction, indication = null) {
                        // Every tab switch clicks.
                        UiSounds.play(UiSounds.Kind.CLICK)
                        // This is called even when the selected tab is clicked again.
                        onSelect(id)
                    }
                    .padding(horizontal = 6.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                Text(
                    text = label,
                    color = if (on) expInk else CubeStyle.text,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                    lineHeight = 14.sp
                )
                // A badge appears only for counts above zero, so 0 or a negative count hides it.
                if (badge > 0) {
                    Spacer(Modifier.width(6.dp))
                    // The badge colours are the tab's colours inverted, so it stays readable
                    // whether its tab is selected or not.
                    Row(
                        modifier = Modifier
                            .background(if (on) expInk else accent, RoundedCornerShape(7.dp))
                            .padding(horizontal = 6.dp, vertical = 1.dp)
                    ) {
                        // The count is shown as plain decimal text on a single line.
                        Text(
                            badge.toString(),
                            color = if (on) accent else expInk,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1
                        )
                    }
                }
            }
        }
    }
}

/** Column colours of the staff tables: system time, events, points, admin and PvP tools. */
internal val ColSystem = Color(0xFF4EA7FF)
internal val ColEvent = Color(0xFFFF7ACB)
internal val PtViolet = Color(0xFFA78BFA)
internal val PtGold = Color(0xFFFFC34A)
internal val AdRed = Color(0xFFE84B67)
internal val ToolRed = Color(0xFFE84B67)

/** Day captions under the week bars, Monday first. */
internal val DayNames = listOf("Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс")

/** Milliseconds as "5 ч 12 мин" (or "12 мин"). */
internal fun dur(ms: Long): String {
    val min = (ms / 60000L).coerceAtLeast(0L)
    return if (min < 60) "$min мин" else "${min / 60} ч ${min % 60} мин"
}

/** A number member; absent or JSON null gives 0. */
internal fun JsonObject.num(key: String): Double = get(key)?.takeIf { !it.isJsonNull }?.asDouble ?: 0.0

/** The numbers of a JSON array member; an absent member gives an empty list. */
internal fun longs(obj: JsonObject, key: String): List<Long> =
    (obj.get(key) as? JsonArray)?.map { it.asLong } ?: emptyList()

/** One fixed-width, right-aligned table cell. */
@Composable
internal fun Cell(text: String, width: Dp, color: Color = CubeStyle.text) {
    Text(text, Modifier.width(width), color = color, fontSize = 12.sp, fontWeight = FontWeight.Bold,
        textAlign = TextAlign.End, maxLines = 1, overflow = TextOverflow.Ellipsis)
}

/** Day bars scaled against a shared max; the bar of [today] is drawn solid, the others faded. */
@Composable
internal fun Bars(values: List<Float>, labels: List<String>, color: Color, modifier: Modifier, max: Float, today: Int) {
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.Bottom) {
        values.forEachIndexed { i, v ->
            Column(Modifier.weight(1f).fillMaxHeight(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Bottom) {
                val part = if (max > 0f) (v / max).coerceIn(0f, 1f) else 0f
                Box(Modifier.fillMaxWidth().fillMaxHeight(part * 0.8f).background(if (i == today) color else color.copy(alpha = 0.45f), RoundedCornerShape(2.dp)))
                Text(labels.getOrElse(i) { "" }, color = CubeStyle.muted, fontSize = 8.sp, maxLines = 1)
            }
        }
    }
}
