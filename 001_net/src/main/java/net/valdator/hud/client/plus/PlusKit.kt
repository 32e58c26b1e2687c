/*
 * Shared Compose pieces for the plus screens: a fixed-size tab button with an optional count
 * badge, an overlay that briefly shows incoming toasts with a sound, and text formatters for
 * clocks and percentages. The toast host takes the newest toast from its caller and keeps its own
 * copy, so it can hide the toast after a timeout without the caller clearing it. Toast ids must
 * grow for new toasts to appear.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import net.valdator.hud.client.expedition.ExpCard
import net.valdator.hud.client.expedition.UiSounds
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle
import java.util.Locale

@Composable
fun PlusTab(label: String, icon: String, selected: Boolean, accent: Color, badge: Int = 0, width: Int = 124, onClick: () -> Unit) {
    ExpCard(Modifier.height(34.dp).width(width.dp), accent, active = selected, cornerRadius = 9.dp, onClick = onClick) {
        Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
            CubeIcon(icon, if (selected) accent else CubeStyle.muted, 14.dp)
            Spacer(Modifier.width(6.dp))
            Text(label, color = if (selected) CubeStyle.text else CubeStyle.muted, fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            // A badge of zero or less draws nothing, not even the spacer.
            if (badge > 0) {
                Spacer(Modifier.width(6.dp))
                Box(Modifier.clip(RoundedCornerShape(7.dp)).background(accent, RoundedCornerShape(7.dp)).padding(horizontal = 5.dp, vertical = 1.dp), contentAlignment = Alignment.TopStart) {
                    Text("$badge", color = Color(0xFF0B0F14), fontSize = 9.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                }
            }
        }
    }
}

@Composable
internal fun PlusToastHost(toast: PlusToast?) {
    // Toasts with an id up to the one present at first composition are not shown.
    val baseline = remember { toast?.id ?: 0 }
    // Holds the toast on screen, separate from the toast parameter, so it can be hidden while the
    // caller still passes the same toast.
    var shown by remember { mutableStateOf<PlusToast?>(null) }
    // Keyed on the id, so passing the same toast again does nothing, while a new id cancels the
    // running wait and starts over.
    LaunchedEffect(toast?.id) {
        val t = toast
        if (t != null && t.id > baseline) {
            shown = t
            UiSounds.play(if (t.ok) UiSounds.Kind.CONFIRM else UiSounds.Kind.ERROR)
            // Longer messages stay up longer; a 40-character message stays 3400 + 40 × 35 = 4800
            // ms.
            delay(3400L + t.message.length * 35L)
            // Hides only if the same toast is still showing.
            if (shown?.id == t.id) shown = null
        }
    }
    // With nothing to show, the host draws nothing.
    val t = shown ?: return
    val color = if (t.ok) CubeStyle.success else CubeStyle.danger
    Box(Modifier.fillMaxSize().padding(top = 18.dp), contentAlignment = Alignment.TopCenter) {
        val shape = RoundedCornerShape(10.dp)
        Row(Modifier.widthIn(max = 640.dp).clip(shape).background(Color(0xF0101419), shape).border(2.dp, color, shape).padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            CubeIcon(if (t.ok) "check" else "warning", color, 16.dp)
            Spacer(Modifier.width(8.dp))
            // A non-filling weight lets long text wrap inside the 640 dp limit, while short text
            // keeps the box narrow.
            Text(t.message, Modifier.weight(1f, fill = false), color = CubeStyle.text, fontSize = 11.sp, fontWeight = FontWeight.Bold, lineHeight = 14.sp)
        }
    }
}

internal fun fmtClock(ms: Long): String {
    // Negative input is clamped to zero, and partial seconds are cut off.
    val total = (maxOf(0L, ms) / 1000)
    val h = total / 3600
    val m = total % 3600 / 60
    val sec = total % 60
    // Hours appear only when present and are not padded, so 3,725,000 ms gives "1:02:05" and
    // 65,000 ms gives "01:05".
    return if (h > 0) "%d:%02d:%02d".format(h, m, sec) else "%02d:%02d".format(m, sec)
}

internal fun fmtPercent(value: Double): String = when {
    // Locale.ROOT always gives a dot, which is then swapped for a comma, so 3.46 becomes "3,5%"
    // and 12.7 becomes "13%".
    value >= 10.0 || value == 0.0 -> "%.0f%%".format(Locale.ROOT, value)
    else -> "%.1f%%".format(Locale.ROOT, value).replace('.', ',')
}

internal fun Modifier.fullWidth(): Modifier = fillMaxWidth()
