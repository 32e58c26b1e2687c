/*
 * Provides private helpers for a gym view: colours and Russian labels for Pokémon types and the
 * two servers, Gson field readers, and text formatters. The readers turn an absent or JSON-null
 * field into 0, false, an empty string or an empty list, so the formatters below get defaults
 * instead of nulls.
 */
package net.valdator.hud.client.plus

import androidx.compose.ui.graphics.Color
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.ranges.coerceAtLeast

private val GymGreen = Color(0xFF4ADE80)
private val GymRed = Color(0xFFE84B67)
private val GymGold = Color(0xFFFFC34A)
private val GymBlue = Color(0xFF4EA7FF)

/** Цвет по типу покемона. */
private val TypeColors = mapOf(
    "normal" to 0xFFC9C4B8, "fire" to 0xFFFF7A3D, "water" to 0xFF4EA7FF,
    "grass" to 0xFF5BD66B, "electric" to 0xFFFFD84A, "ice" to 0xFF8FE9FF,
    "fighting" to 0xFFD2553F, "poison" to 0xFFB06BE0, "ground" to 0xFFD4A055,
    "flying" to 0xFF9DB7FF, "psychic" to 0xFFFF6FB5, "bug" to 0xFFA8C93B,
    "rock" to 0xFFB8A66B, "ghost" to 0xFF7C6BC4, "dragon" to 0xFF5B6BFF,
    "dark" to 0xFF8A7A72, "steel" to 0xFF9CB0BD, "fairy" to 0xFFFF9ED2,
)

/**
 * Uses the same keys as TypeColors.
 */
private val TypeNames = mapOf(
    "normal" to "Нормальный", "fire" to "Огненный", "water" to "Водный",
    "grass" to "Травяной", "electric" to "Электрический", "ice" to "Ледяной",
    "fighting" to "Боевой", "poison" to "Ядовитый", "ground" to "Земляной",
    "flying" to "Летающий", "psychic" to "Психический", "bug" to "Жучиный",
    "rock" to "Каменный", "ghost" to "Призрачный", "dragon" to "Драконий",
    "dark" to "Тёмный", "steel" to "Стальной", "fairy" to "Волшебный",
)

/** Короткое имя сервера. */
private fun serverLabel(server: String) = if (server == "ruby") "РУБИН" else "САПФИР"

/**
 * Any server other than "ruby" gets blue, matching the fallback label in serverLabel.
 */
private fun serverColor(server: String) = if (server == "ruby") GymRed else GymBlue

/**
 * An unknown type falls back to the same value as GymBlue.
 */
private fun typeColor(type: String) = Color(TypeColors[type] ?: 0xFF4EA7FF)

private fun JsonObject.strings(key: String): List<String> =
    (get(key) as? JsonArray)?.map { it.asString }.orEmpty()

/**
 * A negative rate means no rate and gives an empty suffix, while 57 gives " · винрейт 57%".
 */
private fun rateText(rate: Int): String = if (rate < 0) "" else " · винрейт $rate%"

/**
 * Zero or negative timestamps show a dash, and the time zone is the JVM default.
 */
private fun fmtDate(ms: Long): String =
    if (ms <= 0) "—" else SimpleDateFormat("dd.MM HH:mm", Locale.ROOT).format(Date(ms))

private fun left(ms: Long): String {
    // Division truncates, and the floor of 1 makes 30000 ms show "1 мин" instead of "0 мин".
    val min = (ms / 60000).coerceAtLeast(1)
    // For example, 3900000 ms is 65 minutes, which shows as "1 ч 5 мин".
    return if (min >= 60) "${min / 60} ч ${min % 60} мин" else "$min мин"
}
