/*
 * Renders a hold-to-confirm button whose only state is the press timestamp. The tap gesture stamps
 * the timestamp on press and clears it on release. Each recomposition turns the elapsed time into
 * a 0–1 progress value, which sizes the fill bar and the "Держите…" text. When progress reaches 1,
 * a keyed effect clears the timestamp and then runs the confirmation.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.LocalFrame
import net.valdator.hud.client.expedition.UiSounds
import net.valdator.hud.client.ui.CubeStyle

/**
 * Кнопка с подтверждением удержанием. С [caption] показывает заголовок и подпись, иначе один
 * заголовок. Пока кнопка удерживается, слева направо заполняется полоса прогресса; по истечении
 * [holdMs] играет звук подтверждения ([UiSounds.Kind.CONFIRM]) и вызывается [onConfirm].
 */
@Composable
fun StaffHoldButton(
    label: String,
    color: Color,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    height: Dp = 38.dp,
    holdMs: Float = 1100f,
    caption: String? = null,
    // Other names the screens pass the caption, the enabled state, the height and the action under.
    hint: String? = caption,
    holdLabel: String? = hint,
    conflict: String? = holdLabel,
    what: String? = conflict,
    enabledNow: Boolean = enabled,
    size: Dp = height,
    onHeld: () -> Unit = {},
    onHoldDone: () -> Unit = onHeld,
    onCommit: () -> Unit = onHoldDone,
    onConfirm: () -> Unit = onCommit,
) {
    val caption = what
    val enabled = enabledNow
    val height = size
    /** Момент нажатия; 0 = не нажато. Прогресс считается мгновенно против текущего кадра. */
    var pressedAt by remember { mutableStateOf(0L) }
    val frame = LocalFrame.current.value

    // Elapsed time runs from the later of the frame value and the wall clock. With holdMs 1100, a
    // press 550 ms ago gives 0.5, and one 1650 ms ago gives 1.5, which is clamped to 1.
    val progress = if (pressedAt == 0L) 0f
    else (((maxOf(frame, System.currentTimeMillis()) - pressedAt) / holdMs).coerceIn(0f, 1f))
    // This is true only while a press is active, so the LaunchedEffect keyed on it restarts each
    // time it flips between false and true.
    val confirmed = progress >= 1f && pressedAt != 0L

    /** Сайд-эффекты (звук подтверждения + [onConfirm]) — вне рисования, по смене confirmed. */
    LaunchedEffect(confirmed) {
        // The effect also launches on first composition and on each change back to false, so the
        // condition is checked again and only a real completion acts.
        if (progress >= 1f && pressedAt != 0L) {
            // Clearing first drops progress to 0 and turns confirmed false. A finger still held
            // down therefore cannot trigger a second confirmation without a new press.
            pressedAt = 0L
            UiSounds.play(UiSounds.Kind.CONFIRM)
            onConfirm()
        }
    }

    // Clip, background and border share this shape, so the fill bar is cut to the same rounded
    // corners.
    val shape = RoundedCornerShape(10.dp)
    // С подписью высота берётся из [height], но не ниже 50 dp.
    val effectiveHeight = if (caption == null) height else maxOf(height, 50.dp)
    // Children stack in order, so the fill bar is drawn first and the text sits on top of it.
    Box(
        modifier
            .fillMaxWidth()
            .height(effectiveHeight)
            .clip(shape)
            .background(Color(0xFF151A22), shape)
            .border(2.dp, if (enabled) color else CubeStyle.Border, shape)
            .pointerInput(enabled) {
                // When disabled, no gesture detector is installed. Because enabled is the key, the
                // block restarts when it changes.
                if (!enabled) return@pointerInput
                // A release or cancel before holdMs resets progress to 0, so letting go early
                // never confirms.
                detectTapGestures(onPress = {
                    pressedAt = System.currentTimeMillis()
                    try {
                        tryAwaitRelease()
                    } finally {
                        pressedAt = 0L
                    }
                })
            },
        contentAlignment = Alignment.Center,
    ) {
        // Заполнение удержания слева вправо.
        Box(Modifier.align(Alignment.CenterStart).fillMaxHeight().fillMaxWidth(progress).background(color.copy(alpha = 0.7f)))
        if (caption == null) {
            Text(
                text = if (pressedAt != 0L) "Держите…" else label,
                color = if (enabled) CubeStyle.Text else CubeStyle.Muted,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                maxLines = 2,
                modifier = Modifier.padding(horizontal = 8.dp),
            )
        } else {
            // The caption layout takes the taller height set above. The label stays fixed and only
            // the caption line switches to the prompt.
            Column(Modifier.padding(horizontal = 8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text = label,
                    color = if (enabled) CubeStyle.Text else CubeStyle.Muted,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 16.sp,
                    maxLines = 1,
                )
                // Unlike the label, the caption colour does not dim when the button is disabled.
                Text(
                    text = if (pressedAt != 0L) "Держите…" else caption,
                    color = CubeStyle.Text.copy(alpha = 0.75f),
                    fontSize = 10.sp,
                    lineHeight = 12.sp,
                    maxLines = 1,
                )
            }
        }
    }
}
