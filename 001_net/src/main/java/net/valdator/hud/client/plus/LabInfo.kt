/*
 * Holds a snapshot of one lab as sent by the server, stamped with its arrival time. Callers derive
 * the remaining cooldown and the displayed success chance from it.
 */
package net.valdator.hud.client.plus

class LabInfo(
    val id: String,
    val name: String,
    val required: String,
    val success: String,
    val successLevel: Int,
    val failure: String,
    val failureLevel: Int,
    val baseChance: Int,
    val catalystChance: Int,
    val boosterBonus: Int,
    val maxChance: Int,
    val maxBoosters: Int,
    val cooldownMinutes: Int,
    val catalystName: String,
    val catalystItem: String,
    val boosterName: String,
    val boosterItem: String,
    val haveCatalyst: Int,
    val haveBoosters: Int,
    val hasRequired: Boolean,
    val requiredLevel: Int,
    val requiredShiny: Boolean,
    val cooldownLeft: Long,
    val chanceNone: Int,
    val chanceCatalyst: List<Int>,
    val receivedAt: Long
) {
    /**
     * Counts down from arrival and never goes below zero. For example, cooldownLeft 60000 read
     * 20000 ms later gives 40000.
     */
    fun cooldownNow(now: Long): Long = maxOf(0, cooldownLeft - (now - receivedAt))
    fun chance(catalyst: Boolean, boosters: Int): Int {
        if (!catalyst) return chanceNone
        // Boosters are clamped to the list. With 3 entries, boosters 5 uses index 2. An empty list
        // falls back to chanceNone.
        val i = boosters.coerceIn(0, maxOf(0, chanceCatalyst.size - 1))
        return if (i in chanceCatalyst.indices) chanceCatalyst[i] else chanceNone
    }
}
