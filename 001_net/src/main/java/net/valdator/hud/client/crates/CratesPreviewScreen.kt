/*
 * Helpers for the crates preview: an easing curve for reel progress, rarity-to-colour and Cyrillic
 * label mappings, and a reformatter for server timestamps.
 */
package net.valdator.hud.client.crates

import androidx.compose.ui.graphics.Color
import java.util.Locale

/** Тривалість вступної фази рулетки, мс. */
private const val REEL_INTRO_MS = 900L

/** Згладження прокрутки: quintic smoothstep (6t⁵ − 15t⁴ + 10t³) дає плавний
 * розгін і плавне входження в точку зупинки; вхід обрізається до [0, 1]. */
private fun smoothReelProgress(value: Float): Float {
    val t = value.coerceIn(0f, 1f)
    // Worked values: t=0.5 gives 0.5 and t=0.25 gives about 0.104, so the curve starts slowly and
    // is symmetric around the midpoint.
    return t * t * t * (t * (t * 6f - 15f) + 10f)
}

/** Колір рідкості; невідома рідкість — як звичайна. */
internal fun rarityColor(rarity: String): Color = when (rarity.uppercase()) {
    "MYTHIC" -> Color(0xFFFFC85A)
    "EPIC" -> Color(0xFFB384FF)
    "RARE" -> Color(0xFF71B6FF)
    "LEGENDARY" -> Color(0xFFFF777B)
    else -> Color(0xFF88BBAA)
}

/** Кириличний ярлик рідкості. */
internal fun rarityLabel(rarity: String): String = when (rarity.uppercase()) {
    "MYTHIC" -> "МИФИЧЕСКАЯ"
    "EPIC" -> "ЭПИЧЕСКАЯ"
    "RARE" -> "РЕДКАЯ"
    "LEGENDARY" -> "ЛЕГЕНДАРНАЯ"
    else -> "ОБЫЧНАЯ"
}

/**
 * Дата відкриття з серверного формату (`yyyy-MM-ddTHH:mm...`) → «dd.MM.yyyy HH:mm».
 * Нерозпізнаний формат лишаємо як є.
 */
internal fun formatOpenedAt(raw: String): String {
    // find searches anywhere in the string and accepts a T or a space separator. Trailing seconds
    // or zone text is ignored, and the digits are only reordered as text, never parsed.
    val match = Regex("""(\d{4})-(\d{2})-(\d{2})[T ](\d{2}):(\d{2})""").find(raw)
        ?: return raw
    // Group order is year, month, day, hour, minute, as in the pattern.
    val (y, mo, d, h, mi) = match.destructured
    return "$d.$mo.$y $h:$mi"
}
