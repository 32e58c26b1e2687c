package net.valdator.hud.client.plus

/** A challenge with its game, stake settings, players and setup groups. */
class ChallengeInfo(
    val game: String,
    val name: String,
    val money: Boolean,
    val minStake: Long,
    val players: List<String>,
    val groups: List<SetupGroup>,
)
