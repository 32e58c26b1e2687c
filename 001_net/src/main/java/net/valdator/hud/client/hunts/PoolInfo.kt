/*
 * Groups a tier and mode string with their list of HuntReward items.
 */
package net.valdator.hud.client.hunts

internal data class PoolInfo(val tier: String, val mode: String, val items: List<HuntReward>)
