/*
 * One reward listed on a hunt target, with a quantity and a chance.
 */
package net.valdator.hud.client.hunts

data class HuntReward(
    val kind: String,
    val item: String,
    val count: Int,
    val title: String,
    val chance: Double,
)
