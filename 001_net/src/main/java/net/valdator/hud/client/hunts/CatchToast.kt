/*
 * Shows a HUD banner when a caught species fills bingo cells or matches hunts, merging quick
 * repeated pushes for one species into running totals. The totals live in this singleton and reset
 * when the species changes or more than 1.5 s passes since the previous push.
 */
package net.valdator.hud.client.hunts

import net.valdator.hud.client.expedition.expPokemonName
import net.valdator.hud.client.hud.HudBanner

object CatchToast {
    private var lastSpecies = ""
    private var lastAt = 0L
    private var bingo = 0; private var lines = 0; private var full = false; private var hunts = 0

    fun push(
        species: String, preview: String, shiny: Boolean,
        bingoCells: Int, newLines: Int, fullBoard: Boolean, huntCount: Int,
    ) {
        val now = System.currentTimeMillis()
        // Example: two pushes for one species 800 ms apart, each with one bingo cell, give bingo =
        // 2; a push 2 s after the second starts again from zero.
        if (species != lastSpecies || now - lastAt > 1_500) { bingo = 0; lines = 0; full = false; hunts = 0 }
        lastSpecies = species; lastAt = now
        bingo += bingoCells
        lines += newLines
        hunts += huntCount
        if (fullBoard) full = true

        val special = full || lines > 0
        val accent = when {
            special -> 0xFFC34A
            bingo > 0 && hunts > 0 -> 0x9BE7C4
            bingo > 0 -> 0xB88CFF
            else -> 0xFF6F5E
        }
        val title = when {
            full -> "БИНГО! Всё поле закрыто"
            lines > 0 -> "Бинго: собрана линия!"
            bingo > 0 && hunts > 0 -> "Цель бинго и охоты поймана!"
            bingo > 0 -> "Цель бинго поймана!"
            else -> "Цель охоты поймана!"
        }
        val sub = expPokemonName(species) + if (shiny) " ★" else ""
        val hint = when {
            full || lines > 0 -> "Награда уже получена. Подробности: /bingo"
            bingo > 0 && hunts > 0 -> "Откройте /bingo и сдайте покемона в /hunts"
            bingo > 0 -> "Клетка закрыта сама. Загляните в /bingo"
            hunts > 1 -> "Подходит для $hunts охот. Сдайте в /hunts"
            else -> "Сдайте покемона в /hunts"
        }
        // The banner key depends only on species, and only a full board or a new line picks the
        // special sound.
        HudBanner.show(
            "catch:$species", accent, title, sub, hint, preview,
            if (special) HudBanner.Sound.SPECIAL else HudBanner.Sound.SUCCESS,
        )
    }
}
