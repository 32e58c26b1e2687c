/*
 * Shared constants and readers for the challenge tracking screen: accent colours, a colour per
 * elemental type, and JSON readers that return "", 0, false or an empty list for a missing or
 * JSON-null key. leadName prefers a translation of "nameKey" and otherwise tidies the species, so
 * species "mr_mime" with no key becomes "Mr mime".
 */
package net.valdator.hud.client.plus

import androidx.compose.ui.graphics.Color

import com.google.gson.JsonArray
import com.google.gson.JsonObject

private val LeadGold = Color(4294951754L)
private val LeadGreen = Color(4283096704L)
private val LeadRed = Color(4293413735L)
private val LeadBlue = Color(4283344895L)

/**
 * Keys are lower-case type names, so any other spelling finds no entry.
 */
private val LeadTypeColors: Map<String, Long> = mapOf(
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

// -- reading JSON -------------------------------------------------------------

/** The translated name when the server sent a key for it, else the species with a capital letter. */
private fun leadName(mon: JsonObject): String =
    mon.str("nameKey").takeIf { it.isNotBlank() }?.let { gymTr(it) }
        ?: mon.str("species").replace('_', ' ').replaceFirstChar { it.uppercase() }
