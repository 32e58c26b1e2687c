/*
 * Constants and helpers for the gym leader management screen: tolerant JSON readers, accent and
 * per-type colours, a description cap, cooldown choices, and the rule kinds with their labels and
 * input hints. typeColor falls back to the water colour for an unknown type. fmtDate shows epoch
 * milliseconds as day.month hour:minute in the JVM's default time zone, or a dash for zero or
 * less.
 */
package net.valdator.hud.client.plus

import androidx.compose.ui.graphics.Color

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// -- reading JSON -------------------------------------------------------------

/**
 * Elements are read with asString, so a nested object or array in the list throws.
 */
private fun JsonObject.strings(key: String): List<String> = (get(key) as? JsonArray)?.map { it.asString } ?: emptyList()

private val GymGreen = Color(4283096704L)
private const val DescLimit = 240
private val GymRed = Color(4293413735L)
private val GymGold = Color(4294951754L)
private val GymBlue = Color(4283344895L)

private val LeaderTypeColors: Map<String, Long> = mapOf(
    "normal" to 4291413176L,
    "fire" to 4294933053L,
    "water" to 4283344895L,
    "grass" to 4284208747L,
    "electric" to 4294957130L,
    "ice" to 4287621631L,
    "fighting" to 4291974463L,
    "poison" to 4289752032L,
    "ground" to 4292124757L,
    "flying" to 4288526335L,
    "psychic" to 4294930357L,
    "bug" to 4289251643L,
    "rock" to 4290291307L,
    "ghost" to 4286344132L,
    "dragon" to 4284181503L,
    "dark" to 4287265394L,
    "steel" to 4288458941L,
    "fairy" to 4294942418L,
)

private val Cooldowns: List<Int> = listOf(1, 5, 10, 15, 20, 24)

/**
 * Pairs of rule kind key and label, and every key also has an entry in RuleHints, so a hint lookup
 * for a listed kind never misses.
 */
private val RuleKinds: List<Pair<String, String>> = listOf(
    "pokemon" to "Покемоны",
    "type" to "Типы",
    "move" to "Атаки",
    "item" to "Предметы",
)

private val RuleHints: Map<String, String> = mapOf(
    "pokemon" to "Например: mewtwo",
    "type" to "Например: fire",
    "move" to "Например: earthquake",
    "item" to "Например: leftovers",
)

/** Unknown types fall back to the water blue. */
private fun typeColor(type: String): Color = Color(LeaderTypeColors[type] ?: 4283344895L)

/** A time of zero or below is shown as a dash. */
private fun fmtDate(ms: Long): String =
    if (ms <= 0L) "—" else SimpleDateFormat("dd.MM HH:mm", Locale.ROOT).format(Date(ms))
