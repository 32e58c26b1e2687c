/*
 * Immutable value for one expedition location: display fields, level and training thresholds, a
 * danger number with its label, and lists of types, loot and species.
 */
package net.valdator.hud.client.expedition

data class ExpLocation(
    val id: String,
    val name: String,
    val category: String,
    val realm: String,
    val icon: String,
    val requiredLevel: Int,
    val minLevel: Int,
    val recLevel: Int,
    val minTraining: Int,
    val recTraining: Int,
    val danger: Double,
    val dangerLabel: String,
    val types: List<ExpType>,
    val loot: List<String>,
    val species: List<String>,
    val speciesChance: Double,
    val bias: String,
    val biasChance: Double,
)
