/*
 * Groups one slot with its detail, loot, events and supplies.
 */
package net.valdator.hud.client.expedition

data class ExpSlotDetail(
    val slot: ExpSlot,
    val detail: ExpDetail,
    val loot: List<ExpLootStack>,
    val events: List<ExpEvent>,
    val supplies: List<ExpSupplyStack>
)
