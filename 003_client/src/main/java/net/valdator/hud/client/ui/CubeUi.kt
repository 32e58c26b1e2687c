/*
 * Builds the shared Compose widgets for the HUD screens: icon, text button, icon button, toggle
 * switch and bordered panel. Every widget takes its colours from CubeStyle, and icons are drawn
 * from bitmaps returned by CubeIcons.bitmap. Both buttons keep a remembered
 * MutableInteractionSource that feeds clickable and drives hover styling. Nothing is shared
 * between calls: toggle and click state belong to the caller, and only hover and animation state
 * live inside the composition.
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
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun CubeIcon(name: String, tint: Color = CubeStyle.text, size: Dp = 18.dp) {
    // The icon name also serves as its content description, and the bitmap is fitted into a square
    // of the given size.
    Image(
        bitmap = CubeIcons.bitmap(name, tint),
        contentDescription = name,
        modifier = Modifier.width(size).height(size),
        contentScale = ContentScale.Fit,
    )
}

@Composable
internal fun CubeButton(
    label: String,
    icon: String? = null,
    selected: Boolean = false,
    enabled: Boolean = true,
    danger: Boolean = false,
    donate: Boolean = false,
    cooldown: Boolean = true,
    modifier: Modifier = Modifier,
    click: () -> Unit,
) {
    // Remembering the source keeps hover tracking stable across recompositions, and passing it to
    // clickable below is what makes collectIsHoveredAsState receive hover events.
    val interaction = remember { MutableInteractionSource() }
    val canClick = enabled
    val hovered by interaction.collectIsHoveredAsState()
    // Glow runs from 0 to 1 over 1800 ms, then back, forever; the transition exists even for
    // non-donate buttons but is only read by the gradient.
    val glow by rememberInfiniteTransition("donate-glow").animateFloat(
        0f,
        1f,
        infiniteRepeatable(
            tween(1800, easing = LinearEasing),
            RepeatMode.Reverse,
        ),
        "donate-shift",
    )
    // The order of the branches sets priority: disabled beats danger, which beats selected, which
    // beats hovered. For example, a selected danger button fills with danger at 65% alpha, not
    // accent. For donate buttons this fill is unused because the gradient replaces it.
    val fill by animateColorAsState(
        when {
            !canClick -> CubeStyle.raised.copy(0.48f)
            danger -> CubeStyle.danger.copy(0.65f)
            selected -> CubeStyle.accent
            hovered -> CubeStyle.raisedHover
            else -> CubeStyle.raised
        }, tween(100)
    )
    // Border priority places donate above danger, so a donate button keeps its gold border even
    // when danger is set.
    val borderColor by animateColorAsState(
        when {
            !canClick -> CubeStyle.border.copy(0.45f)
            donate -> Color(0xffffc34a)
            danger -> CubeStyle.danger
            selected -> Color(0xff7fb0ec)
            hovered -> Color(0xff8a8a8a)
            else -> CubeStyle.border
        }, tween(100)
    )
    val shape = androidx.compose.foundation.shape.RoundedCornerShape(8.dp)
    // The gradient spans 290 px: at glow 0 it runs from -100 to 190, and at glow 1 from 10 to 300.
    val background = if (donate) {
        // The gradient slides sideways as the glow animation runs
        Modifier.background(
            Brush.horizontalGradient(
                colors = listOf(Color(0xffff8a18), Color(0xffffc94d), Color(0xffff9f1a), Color(0xffff6f00)),

                startX = -100f + (glow * 110f),

                endX = 190f + (glow * 110f),
            ),
            shape,
        )
    } else {
        Modifier.background(fill, shape)
    }

    val borderWidth = if (selected || hovered || donate) 2.dp else 1.dp

    // Modifier order matters: the clip and border come before clickable, so the whole 34 dp body
    // is the hit area, and padding comes last so it only insets the content.
    val buttonModifier = modifier
        .height(34.dp)
        .clip(shape)
        .then(background)
        .border(borderWidth, borderColor, shape)
        .clickable(
            interactionSource = interaction,
            indication = null,
            enabled = enabled,
            onClick = { click() },
        )
        .padding(horizontal = 8.dp)
    Row(buttonModifier, verticalAlignment = Alignment.CenterVertically) {
        // The icon sits as a 13 dp glyph on a 20 dp dark tile, followed by a 6 dp gap before the
        // label.
        if (icon != null) {
            Box(
                Modifier.width(20.dp)
                    .height(20.dp)
                    .background(
                        Color(0x66000000),
                        androidx.compose.foundation.shape.RoundedCornerShape(5.dp)
                    ),
                contentAlignment = Alignment.Center
            ) { CubeIcon(icon, CubeStyle.text, 13.dp) }; Spacer(Modifier.width(6.dp))
        }
        // The label is cut to one line, and it turns muted when the button is disabled.
        Text(
            label, color = if (canClick) CubeStyle.text else CubeStyle.muted, fontSize = 10.sp, fontWeight = FontWeight

                .Bold, maxLines = 1
        )
    }
}

@Composable
internal fun CubeIconButton(
    icon: String,
    description: String,
    accent: Color = CubeStyle.purple,
    modifier: Modifier = Modifier,
    click: () -> Unit,
) {
    val interaction = remember { MutableInteractionSource() }
    val hovered by interaction.collectIsHoveredAsState()
    val shape = androidx.compose.foundation.shape.RoundedCornerShape(7.dp)
    // This button takes no enabled flag, so it always responds to clicks; hovering swaps in the
    // accent fill and a 2 dp text-coloured border.
    val buttonModifier = modifier
        .width(28.dp)
        .height(28.dp)
        .clip(shape)
        .background(if (hovered) accent else CubeStyle.raised, shape)
        .border(
            if (hovered) 2.dp else 1.dp,
            if (hovered) CubeStyle.text else CubeStyle.border,
            shape
        )
        .clickable(
            interactionSource = interaction,
            indication = null,
            onClick = { click() },
        )
    Box(
        buttonModifier,
        contentAlignment = Alignment.Center,
    ) { CubeIcon(icon, CubeStyle.text, 16.dp) }
}

@Composable
internal fun CubeSwitch(checked: Boolean, label: String, modifier: Modifier = Modifier, onCheckedChange: (Boolean) -> Unit) {
    // Knob offset runs from 2 to 20 dp. The 42 dp track minus 2 dp padding on each side leaves 38
    // dp inside, and 20 + 18 dp of knob reaches the right edge exactly.
    val knob by animateFloatAsState(if (checked) 20f else 2f, tween(170))
    val track by animateColorAsState(if (checked) CubeStyle.success else Color(0xff4a4a4a), tween(170))
    // Clicking anywhere on the row, label included, reports the negated value; the caller must
    // feed it back as checked for the switch to move.
    Row(
        modifier.clickable(onClick = { onCheckedChange(!checked) }),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            label,
            color = if (checked) CubeStyle.accent else CubeStyle.muted,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold
        ); Spacer(Modifier.width(10.dp))
        // The shadow is left unclipped and its ambient colour follows the track, so a checked
        // switch gives off a faint green glow 6 dp deep.
        Box(
            Modifier.width(42.dp)
                .height(22.dp)
                .shadow(
                    if (checked) 6.dp else 2.dp,
                    androidx.compose.foundation.shape.RoundedCornerShape(11.dp),
                    clip = false,
                    ambientColor = track.copy(0.6f),
                    spotColor = Color.Transparent
                )
                .background(track, androidx.compose.foundation.shape.RoundedCornerShape(11.dp))
                .border(
                    1.dp,
                    if (checked) Color(0xffb8e7ba) else CubeStyle.border,
                    androidx.compose.foundation.shape.RoundedCornerShape(11.dp)
                )
                .padding(2.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            Box(
                Modifier.width(18.dp)
                    .height(18.dp)
                    .offset(x = knob.dp)
                    .background(CubeStyle.text, androidx.compose.foundation.shape.RoundedCornerShape(9.dp))
            )
        }
    }
}

@Composable
internal fun CubePanel(modifier: Modifier = Modifier, accent: Color? = null, padding: Dp = 10.dp, content: @Composable () -> Unit) {
    // Supplying an accent both recolours the border and thickens it from 1 to 2 dp.
    val border = accent ?: CubeStyle.border
    val shape = androidx.compose.foundation.shape.RoundedCornerShape(9.dp)
    val panelModifier = modifier
        .clip(shape)
        .background(CubeStyle.raised, shape)
        .border(if (accent != null) 2.dp else 1.dp, border, shape)
        .padding(padding)
    // Padding is applied after clip, background and border, so the content is inset inside the
    // frame rather than the frame being inset.
    Box(panelModifier) { content() }
}
