/*
 * Immutable record for one Pokémon entry, grouping where it sits (source, box, slot), its display
 * text, its training figures and its expedition modifiers such as speed, guard and loot.
 */
package net.valdator.hud.client.expedition

/**
 * The generated equals compares every field, including the types list.
 */
data class ExpPokemon(
    val key: Int,
    val source: String,
    val box: Int,
    val slot: Int,
    val species: String,
    val preview: String,
    val nickname: String,
    val level: Int,
    val rarity: String,
    val rarityLabel: String,
    val eligible: Boolean,
    // Stats
    val iv: Int,
    val ev: Int,
    val training: Int,
    val trainingMin: Int,
    val trainingRec: Int,
    val trainingStatus: String,
    val trainingLabel: String,
    // Expedition data
    val archetype: String,
    val archetypeLabel: String,
    val speed: Double,
    val guard: Double,
    val loot: Double,
    val hpBonus: Int,
    val healing: Double,
    val affinity: Double,
    val types: List<String>
)
