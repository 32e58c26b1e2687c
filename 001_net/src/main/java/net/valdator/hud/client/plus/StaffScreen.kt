/*
 * Formats ticket times and waiting durations for staff views, and maps wait length and status to
 * label text and colour.
 */
package net.valdator.hud.client.plus

import androidx.compose.ui.graphics.Color

import kotlin.ranges.coerceAtLeast

internal val StAccent = Color(0xFF4EA7FF)
internal val StWarn = Color(0xFFFFB84D)
internal val StGood = Color(0xFF4ADE80)
internal val StBad = Color(0xFFE84B67)

/**
 * Zero or negative times show a dash; other times use the default time zone.
 */
internal fun fmtDate(ms: Long): String =
    if (ms <= 0) "—" else java.text.SimpleDateFormat("dd.MM HH:mm", java.util.Locale.ROOT).format(java.util.Date(ms))

internal fun waited(ms: Long): String {
    // Negative input clamps to 0; for example 3 900 000 ms is 65 min and gives "1 ч 5 мин".
    val min = (ms / 60000L).coerceAtLeast(0L)
    return when {
        min < 1 -> "только что"
        min < 60 -> "$min мин"
        min < 1440 -> "${min / 60} ч ${min % 60} мин"
        else -> "${min / 1440} дн"
    }
}

internal fun waitColor(ms: Long): Color = when {
    ms < 5 * 60_000L -> StGood
    ms < 15 * 60_000L -> StWarn
    else -> StBad
}

/**
 * Any status other than the three listed gets the rejected label.
 */
internal fun statusPill(status: String): Pair<String, Color> = when (status) {
    "OPEN" -> "ОЖИДАЕТ" to StWarn
    "TAKEN" -> "В РАБОТЕ" to StAccent
    "CLOSED" -> "ЗАКРЫТО" to StGood
    else -> "ОТКЛОНЕНО" to StBad
}
