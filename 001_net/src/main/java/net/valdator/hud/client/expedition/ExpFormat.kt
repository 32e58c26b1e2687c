/*
 * Text forms the expedition, hunts and plus screens share: a species id as a name, a countdown.
 */
package net.valdator.hud.client.expedition

/**
 * The display name of a species id: the namespace and any options after it are dropped and the
 * words capitalised, so "cobblemon:mr_mime:shiny=true" gives "Mr Mime".
 */
fun expPokemonName(species: String): String =
    species.trim().split(':').let { parts -> if (parts.size > 1) parts[1] else parts[0] }
        .split('_', '-', ' ').filter { it.isNotBlank() }
        .joinToString(" ") { word -> word.lowercase().replaceFirstChar { it.titlecase() } }

@JvmName("expPokemonNameOf")
fun String.expPokemonName(): String = expPokemonName(this)

/** Seconds left as "H:MM:SS", or "MM:SS" under an hour; below zero counts as zero. */
fun fmtHms(seconds: Long): String {
    val s = seconds.coerceAtLeast(0L)
    val h = s / 3600
    val m = s % 3600 / 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, s % 60) else "%02d:%02d".format(m, s % 60)
}
