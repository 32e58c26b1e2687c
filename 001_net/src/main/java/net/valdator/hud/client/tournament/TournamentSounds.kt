/*
 * Four fixed cues share one private play helper and differ only in sound, pitch and volume, so
 * each cue is a single line with its own two numbers.
 */
package net.valdator.hud.client.tournament

import net.minecraft.class_1109
import net.minecraft.class_310
import net.minecraft.class_3414
import net.minecraft.class_3417

object TournamentSounds {
    /**
     * comp_349() turns this field into the class_3414 that play needs, while prompt and result
     * pass their fields directly.
     */
    fun click() = play(class_3417.field_15015.comp_349(), 1f, 0.24f)
    fun prompt() = play(class_3417.field_26980, 0.9f, 0.3f)
    fun tick() = play(class_3417.field_15204.comp_349(), 1.15f, 0.15f)
    fun result() = play(class_3417.field_14627, 1.2f, 0.27f)

    /**
     * Pitch comes before volume here, in the same order as the class_1109.method_4757 arguments
     * below.
     */
    private fun play(sound: class_3414, pitch: Float, volume: Float) {
        class_310.method_1551().method_1483().method_4873(
            class_1109.method_4757(sound, pitch, volume),
        )
    }
}
