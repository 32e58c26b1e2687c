/*
 * Plays the crate-opening audio cues: a start sound, repeated ticks whose pitch falls as progress
 * rises, a landing sound, and a reveal whose layers depend on rarity. Every cue goes through one
 * helper that hands the sound to the client.
 */
package net.valdator.hud.client.crates

import net.minecraft.class_1109
import net.minecraft.class_310
import net.minecraft.class_3414
import net.minecraft.class_3417

object CrateSounds {
    fun begin() = play(class_3417.field_15015.comp_349(), 0.85f, 0.45f)
    fun tick(progress: Float) {
        // Pitch drops linearly from 1.22 at progress 0 to 0.67 at 1, so the 0.65 floor only
        // applies past about 1.04.
        val pitch = (1.22f - progress * 0.55f).coerceAtLeast(0.65f)
        play(class_3417.field_15204.comp_349(), pitch, 0.15f)
    }

    fun land() = play(class_3417.field_26980, 0.72f, 0.45f)

    fun reveal(rarity: String) {
        // Matching ignores case, and any unlisted rarity gets the single quiet default cue.
        when (rarity.uppercase()) {
            "MYTHIC" -> {
                play(class_3417.field_14709, 1.35f, 0.52f)
                play(class_3417.field_26980, 0.8f, 0.55f)
                play(class_3417.field_14627, 1.65f, 0.32f)
            }
            "EPIC" -> {
                play(class_3417.field_26980, 1.2f, 0.36f)
                play(class_3417.field_14627, 1.35f, 0.26f)
            }
            "RARE" -> play(class_3417.field_26980, 1.4f, 0.28f)
            "LEGENDARY" -> {
                play(class_3417.field_14709, 1.15f, 0.4f)
                play(class_3417.field_26980, 1.05f, 0.4f)
            }
            else -> play(class_3417.field_14627, 1.05f, 0.2f)
        }
    }

    private fun play(sound: class_3414, pitch: Float, volume: Float) {
        val client = class_310.method_1551()
        client.method_1483().method_4873(class_1109.method_4757(sound, pitch, volume))
    }
}
