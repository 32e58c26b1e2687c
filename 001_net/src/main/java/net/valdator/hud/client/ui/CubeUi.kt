/*
 * Provides shared Compose controls: an icon image, a labelled button with an optional icon, a
 * small square icon button, an animated toggle switch and a bordered panel. All of them draw their
 * colours, sizes and text sizes from CubeStyle, CubeDimens and CubeType. The two buttons collect
 * hover state from a remembered MutableInteractionSource and pass indication = null to clickable,
 * so the hover colours and border widths are the only press and hover feedback. CubeButton and
 * CubePanel take several alias parameters and collapse them into one set of values before drawing.
 */
package net.valdator.hud.client.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Draws whatever CubeIcons.bitmap returns for the name and colour, scaled to fit a square of the
 * given size; color defaults to tint, so callers may pass either name, and the image has no
 * content description.
 */
@Composable
fun CubeIcon(name: String, tint: Color = CubeStyle.text, size: Dp = 18.dp, color: Color = tint) {
    Image(
        CubeIcons.bitmap(name, color),
        null,
        modifier = Modifier.width(size).height(size),
        contentScale = ContentScale.Fit
    )
}

/**
 * The alias defaults chain, so the most specific one given wins: iconId beats iconPath, which
 * beats iconName, which beats icon, and text replaces label.
 */
@Composable
fun CubeButton(
    label: String = "",
    icon: String? = null,
    selected: Boolean = false,
    enabled: Boolean = true,
    danger: Boolean = false,
    donate: Boolean = false,
    cooldown: Boolean = true,
    modifier: Modifier = Modifier,
    height: Dp = CubeDimens.controlMedium,
    // Other names the screens pass the label, the icon and the selected state under.
    text: String = label,
    iconName: String? = icon,
    iconPath: String? = iconName,
    iconId: String? = iconPath,
    primary: Boolean = false,
    active: Boolean = false,
    highlighted: Boolean = false,
    borderActive: Boolean = false,
    onClick: () -> Unit
) {
    val label = text
    val icon = iconId
    // Any one of the five flags is enough to draw the button as selected.
    val selected = selected || primary || active || highlighted || borderActive
    val interaction = remember { MutableInteractionSource() }
    val hovered by interaction.collectIsHoveredAsState()
    // Only donate buttons run the moving gradient animation
    val shimmer = if (donate) {
        rememberInfiniteTransition(label = "donate-glow")
            .animateFloat(0f, 1f, infiniteRepeatable(tween(1_800, easing = LinearEasing), RepeatMode.Reverse), label = "donate-shift")
            .value
    } else {
        0f
    }
    // The checks run in order, so a disabled danger button gets the dimmed raised fill, and a
    // selected button ignores hover.
    val target = when {
        !enabled -> CubeStyle.raised.copy(alpha = 0.48f)
        danger -> CubeStyle.danger.copy(alpha = 0.65f)
        selected -> CubeStyle.accent
        hovered -> CubeStyle.raisedHover
        else -> CubeStyle.raised
    }
    // Fill and border colour changes fade over 100 ms rather than jumping.
    val background by animateColorAsState(target, tween(100))
    val border by animateColorAsState(
        when {
            !enabled -> CubeStyle.border.copy(alpha = 0.45f)
            // For the border, donate comes before danger and selected. For the fill, a donate
            // button has its gradient drawn in place of this colour.
            donate -> CubeStyle.gold
            danger -> CubeStyle.danger
            selected -> CubeStyle.accentBorder
            hovered -> CubeStyle.borderHover
            else -> CubeStyle.border
        },
        tween(100)
    )
    val shape = RoundedCornerShape(CubeDimens.radiusControl)
    // clip comes before the background so the fill stays inside the rounded corners. Padding comes
    // last, so the click area includes the horizontal padding.
    val buttonShape = modifier
        .height(height)
        .clip(shape)
        .then(
            if (donate) {
                Modifier.background(
                    Brush.horizontalGradient(
                        listOf(Color(0xFFFF8A18), Color(0xFFFFC94D), Color(0xFFFF9F1A), Color(0xFFFF6F00)),
                        startX = -100f + shimmer * 110f,
                        endX = 190f + shimmer * 110f
                    ),
                    shape
                )
            } else {
                Modifier.background(background, shape)
            }
        )
        .border(if (selected || hovered || donate) 2.dp else 1.dp, border, shape)
        .clickable(interaction, indication = null, enabled = enabled, onClick = { onClick() })
        .padding(horizontal = CubeDimens.gap8)
    Row(
        buttonShape,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon sits at 13 dp inside a 20 dp dark rounded tile, with a 6 dp gap before the
        // label.
        if (icon != null) {
            Box(Modifier.width(20.dp).height(20.dp).background(Color(0x66000000), RoundedCornerShape(5.dp)), contentAlignment = Alignment.Center) {
                CubeIcon(icon, CubeStyle.text, 13.dp)
            }
            Spacer(Modifier.width(6.dp))
        }
        // The label is kept to one line and cut with an ellipsis when the button is too narrow.
        Text(label, color = if (enabled) CubeStyle.text else CubeStyle.muted, fontSize = CubeType.label, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * A fixed 28 dp square. On hover the fill switches to accent and the border becomes a 2 dp
 * text-coloured line, instantly, without the fades CubeButton uses.
 */
@Composable
fun CubeIconButton(icon: String, description: String, accent: Color = CubeStyle.purple, modifier: Modifier = Modifier, click: () -> Unit) {
    val interaction = remember { MutableInteractionSource() }
    val hovered by interaction.collectIsHoveredAsState()
    val shape = RoundedCornerShape(CubeDimens.radiusControl)
    Box(
        modifier
            .width(28.dp)
            .height(28.dp)
            .clip(shape)
            .background(if (hovered) accent else CubeStyle.raised, shape)
            .border(if (hovered) 2.dp else 1.dp, if (hovered) CubeStyle.text else CubeStyle.border, shape)
            .clickable(interaction, indication = null) { click() }, contentAlignment = Alignment.Center) {
        CubeIcon(icon, CubeStyle.text, 16.dp)
    }
}

@Composable
fun CubeSwitch(checked: Boolean, label: String, modifier: Modifier = Modifier, onCheckedChange: (Boolean) -> Unit) {
    // The track is 42 dp wide with 2 dp padding, which leaves 38 dp inside it. An 18 dp knob at
    // offset 2 sits 2 dp from the start, and at offset 20 it ends flush at 38. The 170 ms tween
    // animates between the two.
    val knobOffset by animateFloatAsState(if (checked) 20f else 2f, tween(170))
    val background by animateColorAsState(if (checked) CubeStyle.success else CubeStyle.disabled, tween(170))
    // Clicking anywhere on the row, label included, reports the flipped value. The switch keeps no
    // state of its own, so it only moves once the caller passes the new checked value back.
    Row(modifier.clickable { onCheckedChange(!checked) }, verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = if (checked) CubeStyle.success else CubeStyle.muted, fontSize = CubeType.label, fontWeight = FontWeight.Bold)
        Spacer(Modifier.width(10.dp))
        Box(
            Modifier
                .width(42.dp)
                .height(22.dp)
                .shadow(if (checked) 6.dp else 2.dp, RoundedCornerShape(11.dp), spotColor = Color.Transparent, ambientColor = background.copy(alpha = 0.6f))
                .background(background, RoundedCornerShape(11.dp))
                .border(1.dp, if (checked) Color(0xFFB8E7BA) else CubeStyle.border, RoundedCornerShape(11.dp))
                .padding(2.dp),
            contentAlignment = Alignment.CenterStart
        ) { Box(Modifier.width(18.dp).height(18.dp).offset(knobOffset.dp).background(CubeStyle.text, RoundedCornerShape(9.dp))) }
    }
}

/**
 * border falls back to color, then to accent. With none of them given, the panel draws a 1 dp
 * default-coloured edge, and any given colour draws a 2 dp edge instead.
 */
@Composable
fun CubePanel(
    modifier: Modifier = Modifier,
    accent: Color? = null,
    padding: Dp = 10.dp,
    // Other names the screens pass the edge colour and the padding under, and the corner radius.
    color: Color? = accent,
    border: Color? = color,
    pad: Dp = padding,
    radius: Dp = CubeDimens.radiusPanel,
    content: @Composable () -> Unit,
) {
    val accent = border
    val padding = pad
    val edge = accent ?: CubeStyle.border
    val shape = RoundedCornerShape(radius)
    // The padding is applied after the border, so the content sits inside the edge, offset from it
    // by the padding.
    Box(modifier.clip(shape).background(CubeStyle.raised, shape).border(if (accent == null) 1.dp else 2.dp, edge, shape).padding(padding)) {
        content()
    }
}
