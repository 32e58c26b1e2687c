package net.valdator.hud.client.wiki

/**
 * Pokemon type defense chart: `damageTaken[defending]` maps each attacking type
 * to a damage multiplier (2x / 0.5x / 0x); unlisted attackers deal 1x.
 */
object WikiTypeMatchups {
    /** 18 types in wiki order. */
    val typeOrder = listOf(
        "normal", "fire", "water", "electric", "grass", "ice",
        "fighting", "poison", "ground", "flying", "psychic", "bug",
        "rock", "ghost", "dragon", "dark", "steel", "fairy",
    )

    /**
     * Lookup keys are lowercase, so callers must lowercase names before looking them up; a name
     * not in the chart counts as 1x.
     */
    private val damageTaken: Map<String, Map<String, Double>> by lazy {
        // Pipe-delimited: defending | 2x attackers | 0.5x attackers | 0x attackers
        val rows = listOf(
            "bug|fire,flying,rock|fighting,grass,ground|",
            "dark|bug,fairy,fighting|dark,ghost|psychic",
            "dragon|dragon,fairy,ice|electric,fire,grass,water|",
            "electric|ground|electric,flying,steel|",
            "fairy|poison,steel|bug,dark,fighting|dragon",
            "fighting|fairy,flying,psychic|bug,dark,rock|",
            "fire|ground,rock,water|bug,fairy,fire,grass,ice,steel|",
            "flying|electric,ice,rock|bug,fighting,grass|ground",
            "ghost|dark,ghost|bug,poison|fighting,normal",
            "grass|bug,fire,flying,ice,poison|electric,grass,ground,water|",
            "ground|grass,ice,water|poison,rock|electric",
            "ice|fighting,fire,rock,steel|ice|",
            "normal|fighting||ghost",
            "poison|ground,psychic|bug,fairy,fighting,grass,poison|",
            "psychic|bug,dark,ghost|fighting,psychic|",
            "rock|fighting,grass,ground,steel,water|fire,flying,normal,poison|",
            "steel|fighting,fire,ground|bug,dragon,fairy,flying,grass,ice,normal,psychic,rock,steel|poison",
            "water|electric,grass|fire,ice,steel,water|",
        )
        // Every row needs four columns, even when the last is empty; a row with fewer columns
        // throws an IndexOutOfBoundsException on first access.
        rows.associate { row ->
            val parts = row.split('|')
            val map = mutableMapOf<String, Double>()
            // The filter drops the empty strings that split returns for an empty column, such as
            // the trailing empty column after "|".
            parts[1].split(',').filter(String::isNotBlank).forEach { map[it] = 2.0 }
            parts[2].split(',').filter(String::isNotBlank).forEach { map[it] = 0.5 }
            // Immunities are written last, so a type listed both as resisted and immune ends at
            // 0.0.
            parts[3].split(',').filter(String::isNotBlank).forEach { map[it] = 0.0 }
            parts[0] to map
        }
    }

    /** True when every type in [typeOrder] has a row in the chart. */
    val available: Boolean get() = typeOrder.all { it in damageTaken }

    data class Matchup(val type: String, val multiplier: Double)

    /** Defensive multipliers of every attacking type against [primary]/[secondary]; a blank [secondary] counts as none. */
    fun defensive(primary: String, secondary: String): List<Matchup> =
        typeOrder.map { attacker ->
            val p = damageTaken[primary.lowercase()]?.get(attacker) ?: 1.0
            /**
             * Dual types multiply per attacker, so an immunity on either type makes the total 0;
             * for example fire against grass/steel gives 2.0 * 2.0 = 4.0.
             */
            val s = if (secondary.isBlank()) 1.0 else damageTaken[secondary.lowercase()]?.get(attacker) ?: 1.0
            val mult = p * s
            Matchup(attacker, mult)
        }

    /** Offensive multipliers for a move of [attacking] type against every defender. */
    fun offensive(attacking: String): List<Matchup> =
        typeOrder.map { defender ->
            val mult = damageTaken[defender]?.get(attacking.lowercase()) ?: 1.0
            // An unknown or blank attacking type gets 1.0 against every defender, because no row
            // contains it.
            Matchup(defender, mult)
        }
}
