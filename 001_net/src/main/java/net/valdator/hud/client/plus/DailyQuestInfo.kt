/*
 * Holds one quest's values, parsed from the daily payload by DailyClientState.
 */
package net.valdator.hud.client.plus

class DailyQuestInfo(
    val id: String,
    val title: String,
    val desc: String,
    val item: String,
    val target: Int,
    val progress: Int,
    val done: Boolean,
    val progressText: String,
    val targetText: String
)
