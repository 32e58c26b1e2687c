/*
 * Immutable detail record: archetype and label, numeric stats, risk, stage counts, a quote and a
 * sell flag.
 */
package net.valdator.hud.client.expedition

data class ExpDetail(
    val archetype: String,
    val archetypeLabel: String,
    val speed: Double,
    val guard: Double,
    val loot: Double,
    val hpBonus: Int,
    val healing: Double,
    val affinity: Double,
    val risk: String,
    val stages: Int,
    val stagesTotal: Int,
    val quote: String,
    val canSell: Boolean
)
