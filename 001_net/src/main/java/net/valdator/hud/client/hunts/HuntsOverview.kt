package net.valdator.hud.client.hunts

/** The hunts payload: the page feature flags, the global board and the solo tiers. */
data class HuntsOverview(
    val me: HuntMe,
    val leaderboard: Boolean,
    val bingoEnabled: Boolean,
    val take: Boolean,
    val global: GlobalHunts,
    val soloEnabled: Boolean,
    val soloAuto: Boolean,
    val tiers: List<SoloTier>,
)
