/*
 * Holds the Royale menu colors and two helpers: one sends a command and plays a confirm sound, and
 * the other formats a count of seconds as a clock.
 */
package net.valdator.hud.client.plus

import androidx.compose.ui.graphics.Color
import net.valdator.hud.client.expedition.UiSounds
import net.minecraft.class_310

internal val RoyalePurple = Color(0xFFC77DFF)
internal val RoyaleRed = Color(0xFFFF5964)
internal val RoyaleMint = Color(0xFF59E0A0)
internal val RoyaleGold = Color(0xFFFFD166)
internal val RoyaleGrey = Color(0xFF8A94A6)

internal val RoyaleCyan = Color(0xFF66CCFF)

/** Отправить команду серверу. */
internal fun command(text: String) {
    // With no handler the call returns before the sound plays, so nothing is played or sent.
    val handler = class_310.method_1551().method_1562() ?: return
    UiSounds.play(UiSounds.Kind.CONFIRM)
    handler.method_45730(text)
}

/** 65 → «1:05», 3661 → «1:01:01». */
internal fun clock(total: Long): String {
    // Negative values clamp to zero; for example, 7325 gives h=2, minutes 125/60=2 and seconds 5,
    // which is "2:02:05".
    val s = total.coerceAtLeast(0)
    val h = s / 3600
    return if (h > 0) "%d:%02d:%02d".format(h, (s % 3600) / 60, s % 60)
    else "%d:%02d".format(s / 60, s % 60)
}
