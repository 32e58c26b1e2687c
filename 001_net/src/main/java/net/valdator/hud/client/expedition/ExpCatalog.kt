/*
 * Immutable expedition catalog that holds the duration, category, location, realm, supply, preset
 * and help lists, along with numeric limits and flags.
 */
package net.valdator.hud.client.expedition

/**
 * Being a data class, two catalogs are equal only when every field is equal, including each list's
 * elements in order; the start cost appears both as text and as a Double.
 */
data class ExpCatalog(
    val onlineMultiplier: Double,
    val cooldownRatio: Double,
    val durations: List<ExpDuration>,
    val categories: List<ExpCategory>,
    val locations: List<ExpLocation>,
    val realms: List<ExpRealm>,
    val supplies: List<ExpSupply>,
    val suppliesLimit: Int,
    val economy: Boolean,
    val bypass: Boolean,
    val startCost: String,
    val startCostValue: Double,
    val presets: List<ExpPreset>,
    val help: List<ExpHelp>,
)
