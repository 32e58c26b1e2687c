package net.valdator.hud.client.wiki

/**
 * Parsed wiki build data (item / ability / moves / spread).
 */
internal data class WikiUsageBuild(
    val pokemon: String,
    val item: Pair<String, Double>?,
    val ability: Pair<String, Double>?,
    val spread: Pair<String, Double>?,
    val moves: List<Pair<String, Double>>,
)
