/*
 * Plays a crate spin's sounds in time with its reel, with ticks as items pass, then landing and a
 * rarity reveal, before marking the spin handled
 */
package net.valdator.hud.client.crates

import kotlin.math.floor
import kotlinx.coroutines.delay

internal suspend fun runSpinAnimation(spin: CrateSpin?, showResult: Boolean, selected: CrateDefinition?) {
    if (spin == null) return
    // With no duration there is no reel; sounds play only when showResult is set, and otherwise
    // the spin stays unmarked
    if (spin.durationMs <= 0L) {
        if (!showResult) return
        CrateSounds.land()
        val rarity = selected?.prizes?.getOrNull(spin.winner)?.rarity.orEmpty()
        CrateSounds.reveal(rarity)
        CratesClientState.markSpinAnimationHandled(spin.id)
        return
    }

    // The reel starts moving 900 ms after the spin began
    val animationStartedAt = spin.startedAt + 900L
    // A reel that already finished is marked without any sound
    if (System.currentTimeMillis() >= animationStartedAt + spin.durationMs) {
        CratesClientState.markSpinAnimationHandled(spin.id)
        return
    }
    val waitMs = animationStartedAt - System.currentTimeMillis()
    if (waitMs > 0) {
        delay(waitMs)
    }

    var lastItemIndex = 0
    var lastTickAt = 0L
    while (true) {
        val now = System.currentTimeMillis()
        val progress = ((now - animationStartedAt).toFloat() / spin.durationMs.toFloat())
            .coerceIn(0f, 1f)
        if (progress >= 1f) break

        val eased = smoothReelProgress(progress)
        // With stopIndex 40 and eased 0.5, this gives item 20
        val itemIndex = floor(spin.stopIndex * eased).toInt()
        // Ticks grow further apart as the reel slows down
        val tickIntervalMs = 58L +
            (progress * 145f).toLong()
        // At progress 0.5 the gap is 58 + 72 = 130 ms, so fast passes skip ticks
        if (itemIndex > lastItemIndex && now - lastTickAt >= tickIntervalMs) {
            CrateSounds.tick(progress)
            lastItemIndex = itemIndex
            lastTickAt = now
        }
        delay(12L)
    }

    CrateSounds.land()
    // Short pause between the landing and reveal sounds
    delay(180L)
    val rarity = selected?.prizes?.getOrNull(spin.winner)?.rarity.orEmpty()
    CrateSounds.reveal(rarity)
    CratesClientState.markSpinAnimationHandled(spin.id)
}
