/*
 * The expedition look that the expedition, hunts and plus screens share: the palette, panels,
 * cards, buttons, pills, section titles, bars, rings and the drifting particles behind a page.
 * Several screens pass the same input under different names (accent/color/edge, corner/radius,
 * padding/pad...); each name is a parameter that defaults to the one before it.
 */
package net.valdator.hud.client.expedition

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.sin
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle

/** Expedition palette. */
val expGold = Color(0xFFFFC34A)
val expAccent = Color(0xFF63B3FF)
val expInk = Color(0xFF0E1116)
val expPanel = Color(0xE0141820)

/**
 * A dark rounded panel with an edge in the accent colour (the plain border without one). A lit
 * panel (reveal/glow/highlighted/raised) glows in its accent, a double one draws a second edge
 * inside the first, scanlines lays faint lines over the content.
 */
@Composable
fun ExpPanel(
    modifier: Modifier = Modifier,
    accent: Color? = null,
    reveal: Boolean = false,
    corner: Dp = 12.dp,
    padding: Dp = 0.dp,
    color: Color? = accent,
    edge: Color? = color,
    rarity: Color? = edge,
    borderColor: Color? = rarity,
    glow: Boolean = reveal,
    highlighted: Boolean = glow,
    raised: Boolean = highlighted,
    radius: Dp = corner,
    rounding: Dp = radius,
    cornerRadius: Dp = rounding,
    cut: Dp = cornerRadius,
    scale: Dp = cut,
    pad: Dp = padding,
    double: Boolean = false,
    scanlines: Boolean = false,
    clipContent: Boolean = false,
    content: @Composable BoxScope.() -> Unit = {},
) {
    val tone = borderColor
    val shape = RoundedCornerShape(scale)
    val line = tone ?: CubeStyle.border
    Box(
        modifier
            .then(if (raised && tone != null) Modifier.shadow(14.dp, shape, ambientColor = tone, spotColor = tone) else Modifier)
            .background(expPanel, shape)
            .border(if (raised) 2.dp else 1.dp, line.copy(alpha = if (tone == null) 0.8f else 0.9f), shape)
            .then(if (double) Modifier.padding(3.dp).border(1.dp, line.copy(alpha = 0.45f), RoundedCornerShape(scale - 3.dp)) else Modifier)
            .then(if (clipContent) Modifier.clip(shape) else Modifier)
            .then(if (scanlines) Modifier.drawWithContent {
                drawContent()
                var y = 0f
                while (y < size.height) {
                    drawLine(line.copy(alpha = 0.06f), Offset(0f, y), Offset(size.width, y), 1f)
                    y += 4f
                }
            } else Modifier)
            .padding(pad),
        content = content,
    )
}

/**
 * A clickable card: the accent tints its edge, a selected card is filled with the accent and has
 * a brighter edge, hovering lifts the fill. Without onClick, or when disabled, it does not react.
 */
@Composable
fun ExpCard(
    modifier: Modifier = Modifier,
    accent: Color? = null,
    enabled: Boolean = true,
    selected: Boolean = false,
    corner: Dp = 12.dp,
    onClick: (() -> Unit)? = null,
    color: Color? = accent,
    fill: Color? = color,
    tint: Color? = fill,
    edge: Color? = tint,
    active: Boolean = selected,
    highlight: Boolean = active,
    glow: Boolean = highlight,
    raised: Boolean = glow,
    outline: Boolean = raised,
    compact: Boolean = false,
    showStripe: Boolean = false,
    padding: Dp = if (compact) 6.dp else 0.dp,
    cornerRadius: Dp = corner,
    radius: Dp = cornerRadius,
    rounding: Dp = radius,
    shape: Dp = rounding,
    notch: Dp = shape,
    content: @Composable BoxScope.() -> Unit = {},
) {
    val tone = edge ?: CubeStyle.border
    val lit = outline
    val interaction = remember { MutableInteractionSource() }
    val hovered by interaction.collectIsHoveredAsState()
    val clickable = enabled && onClick != null
    val fill by animateColorAsState(
        when {
            lit -> tone.copy(alpha = 0.22f)
            hovered && clickable -> tone.copy(alpha = 0.14f)
            else -> expPanel
        },
        tween(120),
    )
    val cardShape = RoundedCornerShape(notch)
    Box(
        modifier
            .alpha(if (enabled) 1f else 0.5f)
            .clip(cardShape)
            .background(fill, cardShape)
            .border(if (lit || hovered && clickable) 2.dp else 1.dp, tone.copy(alpha = if (lit) 1f else 0.6f), cardShape)
            .then(if (clickable) Modifier.clickable(interaction, null) { onClick?.invoke() } else Modifier)
            .then(if (showStripe) Modifier.drawWithContent {
                drawContent()
                drawRect(tone, size = Size(4.dp.toPx(), size.height))
            } else Modifier)
            .padding(padding),
        content = content,
    )
}

/** Kinds of [ExpButton]: a filled main action, a plain secondary one and a destructive one. */
enum class ExpButtonKind { PRIMARY, SECONDARY, DANGER }

/**
 * A full-width action button. A primary button is filled with its accent, a secondary (or
 * outlined/ghost) one only has an edge, a danger one is red.
 */
@Composable
fun ExpButton(
    text: String,
    modifier: Modifier = Modifier,
    icon: String? = null,
    primary: Boolean = true,
    danger: Boolean = false,
    enabled: Boolean = true,
    height: Dp = 36.dp,
    accent: Color? = null,
    tint: Color? = accent,
    tone: Color? = tint,
    bgColor: Color? = tone,
    selected: Boolean = primary,
    outlined: Boolean = !selected,
    ghost: Boolean = outlined,
    destructive: Boolean = danger,
    minHeight: Dp = height,
    kind: ExpButtonKind = when {
        destructive -> ExpButtonKind.DANGER
        ghost -> ExpButtonKind.SECONDARY
        else -> ExpButtonKind.PRIMARY
    },
    onClick: () -> Unit = {},
) {
    val base = when (kind) {
        ExpButtonKind.DANGER -> CubeStyle.danger
        else -> bgColor ?: expAccent
    }
    val filled = kind != ExpButtonKind.SECONDARY
    val interaction = remember { MutableInteractionSource() }
    val hovered by interaction.collectIsHoveredAsState()
    val face by animateColorAsState(
        when {
            !enabled -> CubeStyle.raised
            filled -> if (hovered) base else base.copy(alpha = 0.85f)
            hovered -> base.copy(alpha = 0.18f)
            else -> Color.Transparent
        },
        tween(100),
    )
    val ink = when {
        !enabled -> CubeStyle.muted
        filled -> expInk
        else -> CubeStyle.text
    }
    val shape = RoundedCornerShape(10.dp)
    Row(
        modifier
            .height(minHeight)
            .clip(shape)
            .background(face, shape)
            .border(1.dp, if (enabled) base else CubeStyle.border, shape)
            .clickable(interaction, null, enabled = enabled, onClick = onClick)
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            CubeIcon(icon, ink, 14.dp)
            Spacer(Modifier.width(6.dp))
        }
        Text(text, color = ink, fontSize = 12.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * A small capsule label in a colour: tinted by default, filled when [filled], without an edge
 * when [soft], smaller when [compact]. A glowing or highlighted pill has a stronger fill.
 */
@Composable
fun Pill(
    text: String,
    color: Color = CubeStyle.accent,
    modifier: Modifier? = null,
    icon: String? = null,
    center: Boolean = false,
    filled: Boolean = false,
    soft: Boolean = false,
    compact: Boolean = false,
    pad: Boolean = false,
    glow: Boolean = false,
    highlighted: Boolean = glow,
    sparkle: Boolean = false,
    tint: Color = color,
) {
    val shape = RoundedCornerShape(999.dp)
    val fill = when {
        filled -> tint
        highlighted -> tint.copy(alpha = 0.30f)
        else -> tint.copy(alpha = 0.14f)
    }
    val ink = if (filled) expInk else tint
    Row(
        (modifier ?: Modifier)
            .clip(shape)
            .background(fill, shape)
            .then(if (soft || filled) Modifier else Modifier.border(1.dp, tint.copy(alpha = 0.45f), shape))
            .padding(
                horizontal = if (compact) 7.dp else if (pad) 14.dp else 10.dp,
                vertical = if (compact) 2.dp else if (pad) 6.dp else 4.dp,
            ),
        horizontalArrangement = if (center) Arrangement.Center else Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            CubeIcon(icon, ink, if (compact) 10.dp else 12.dp)
            Spacer(Modifier.width(4.dp))
        }
        Text(
            if (sparkle) "✦ $text" else text,
            color = ink,
            fontSize = if (compact) 9.sp else 11.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            textAlign = if (center) TextAlign.Center else TextAlign.Start,
        )
    }
}

/** A bold upper-case heading above a block, with a short gold rule under it. */
@Composable
fun SectionTitle(text: String, modifier: Modifier = Modifier) {
    Column(modifier) {
        Text(text.uppercase(), color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
        Spacer(Modifier.height(3.dp))
        Box(Modifier.width(28.dp).height(2.dp).background(expGold, RoundedCornerShape(1.dp)))
    }
}

/** A labelled bar: the label and value text above a track filled to [progress] (0..1). */
@Composable
fun StatBar(
    label: String,
    progress: Float,
    value: String,
    color: Color,
    modifier: Modifier = Modifier,
    iconName: String? = null,
) {
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(3.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            if (iconName != null) {
                CubeIcon(iconName, color, 11.dp)
                Spacer(Modifier.width(4.dp))
            }
            Text(label, Modifier.weight(1f), color = CubeStyle.muted, fontSize = 10.sp, maxLines = 1)
            Text(value, color = CubeStyle.text, fontSize = 10.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        }
        Box(Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)).background(CubeStyle.border.copy(alpha = 0.6f))) {
            Box(Modifier.fillMaxWidth(progress.coerceIn(0f, 1f)).fillMaxHeight().background(color, RoundedCornerShape(3.dp)))
        }
    }
}

/** A circular progress ring of [progress] (0..1) from the top, clockwise, with content centred in it. */
@Composable
fun Ring(
    progress: Float,
    color: Color,
    size: Dp = 64.dp,
    strokeWidth: Dp = 6.dp,
    content: @Composable BoxScope.() -> Unit = {},
) {
    Box(Modifier.size(size), contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) {
            val stroke = strokeWidth.toPx()
            val inset = stroke / 2f
            val arc = Size(this.size.width - stroke, this.size.height - stroke)
            drawArc(color.copy(alpha = 0.18f), 0f, 360f, false, Offset(inset, inset), arc, style = Stroke(stroke))
            drawArc(color, -90f, 360f * progress.coerceIn(0f, 1f), false, Offset(inset, inset), arc,
                style = Stroke(stroke, cap = StrokeCap.Round))
        }
        content()
    }
}

/**
 * Soft dots in the accent colour drifting up behind a page, [count] of them, their places fixed by
 * their index and moved by the frame clock.
 */
@Composable
fun AmbientParticles(accent: Color, count: Int = 24, modifier: Modifier = Modifier.fillMaxSize()) {
    val now = localFrame.current.value
    Canvas(modifier) {
        val t = (now % 600_000L) / 1000f
        for (i in 0 until count) {
            // Fixed pseudo-random place, speed and size for each index.
            val seed = (i * 7919 + 17) % 1000 / 1000f
            val x = ((i * 0.6180339f) % 1f) * size.width + sin(t * 0.4f + i) * 12f
            val speed = 8f + seed * 22f
            val y = size.height - ((seed * size.height + t * speed) % (size.height + 20f))
            val r = 1.5f + seed * 2.5f
            val a = 0.10f + 0.25f * (0.5f + 0.5f * sin(t * 1.3f + i * 2f))
            drawCircle(accent.copy(alpha = a), r, Offset(x, y))
        }
    }
}
