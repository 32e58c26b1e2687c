/*
 * Plain data holder for one claim; reward, money and time are kept as strings.
 */
package net.valdator.hud.client.plus

class LotClaim(
    val id: String,
    val type: String,
    val title: String,
    val money: String,
    val pokegem: Int,
    val rewardName: String,
    val rewardItem: String,
    val time: String,
)
