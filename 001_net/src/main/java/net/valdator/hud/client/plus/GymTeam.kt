/*
 * Reads team-member fields from JSON with helpers that tolerate missing or null values, and turns
 * translation keys, species ids and gender codes into display text, with gymTr building a readable
 * label when no translation exists.
 */
package net.valdator.hud.client.plus

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import net.minecraft.class_1074

private val StatLabels = listOf("HP", "Атк", "Защ", "СпА", "СпЗ", "Скор")

private fun numbers(obj: JsonObject, key: String): List<Int> =
    (obj.get(key) as? JsonArray)?.map { it.asInt } ?: emptyList()

/**
 * Переводит translation-ключ через [class_1074]. Если перевода нет, возвращает
 * читабельную подпись из хвоста ключа (последняя часть, либо предпоследняя, если последняя — "name").
 */
fun gymTr(key: String): String {
    if (key.isBlank()) return ""
    val loc = class_1074.method_4662(key)
    // A result equal to the key itself counts as no translation.
    if (loc != key) return loc
    val parts = key.split('.').filter { it.isNotBlank() }
    // For "a.b.fire_stone.name" the tail is "fire_stone", shown as "Fire stone"; a lone "name"
    // falls back to the key.
    val tail = parts.lastOrNull()?.takeIf { it != "name" } ?: parts.getOrNull(parts.size - 2) ?: key
    return tail.replace('_', ' ').replaceFirstChar { it.uppercase() }
}

private fun monName(mon: JsonObject): String {
    val key = str(mon, "nameKey")
    // Without a nameKey, the species id gets the same formatting as a gymTr fallback.
    return if (key.isNotBlank()) gymTr(key) else str(mon, "species").replace('_', ' ').replaceFirstChar { it.uppercase() }
}

/**
 * Any other code, including "", gives an empty label.
 */
private fun genderText(gender: String): String = when (gender) {
    "male" -> "Самец"
    "female" -> "Самка"
    "genderless" -> "Бесполый"
    else -> ""
}
