package net.valdator.hud.client.wiki

import androidx.compose.runtime.mutableStateMapOf

import com.google.gson.JsonObject
import com.google.gson.JsonParser

import java.io.InputStreamReader
import java.net.URI
import java.nio.charset.StandardCharsets
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Parsed wiki build data (item / ability / moves / spread).
 */
internal data class WikiUsageBuild(
    val pokemon: String,
    val item: Pair<String, Double>?,
    val ability: Pair<String, Double>?,
    val spread: Pair<String, Double>?,
    val moves: List<Pair<String, Double>>,
)

/** A finished load; build is null when the format's statistics have no entry for the Pokemon. */
internal data class CachedWikiBuild(val build: WikiUsageBuild?)

/** Finished loads by [usageBuildKey]; snapshot state, so the build tab recomposes when one lands. */
internal val usageBuildCache: MutableMap<String, CachedWikiBuild> = mutableStateMapOf()

internal fun usageBuildKey(format: String, pokemon: String, form: String?): String =
    "${format.lowercase()}|${usageName(pokemon, form).lowercase()}"

/** The name the statistics use: the English name, a form after a dash ("Vulpix-Alola"). */
private fun usageName(pokemon: String, form: String?): String =
    if (form.isNullOrBlank()) pokemon else "$pokemon-${form.replaceFirstChar { it.uppercase() }}"

/**
 * Where the usage statistics are served: one file a format, `<base>/<format>.json`. The base is
 * the system property `cubenethud.wiki.usageUrl`.
 */
private val usageBaseUrl: String
    get() = System.getProperty("cubenethud.wiki.usageUrl", "https://usage.stats-host.example/stats").trimEnd('/')

/** Downloaded statistics files by format, kept for the session. */
private val usageFiles = ConcurrentHashMap<String, JsonObject>()

/**
 * The most used item, ability and spread of [pokemon] in [format], and its four most used moves,
 * each with its share of the Pokemon's games in percent. The statistics file holds
 * `{"data": {"<name>": {"Abilities": {name: weight}, "Items": {..}, "Spreads": {..}, "Moves": {..}}}}`;
 * the abilities' weights add up to all its games. Null when the file has no such Pokemon; a
 * failed download (an HTTP error too) throws.
 */
internal suspend fun loadUsageBuild(format: String, pokemon: String, form: String?): WikiUsageBuild? = withContext(Dispatchers.IO) {
    val file = usageFiles[format] ?: run {
        val connection = URI.create("$usageBaseUrl/$format.json").toURL().openConnection()
        connection.connectTimeout = 10_000
        connection.readTimeout = 30_000
        connection.getInputStream().use { stream ->
            JsonParser.parseReader(InputStreamReader(stream, StandardCharsets.UTF_8)).asJsonObject
        }.also { usageFiles[format] = it }
    }
    val name = usageName(pokemon, form)
    val stats = file.getAsJsonObject("data")?.entrySet()?.firstOrNull { it.key.equals(name, true) }?.value?.asJsonObject
        ?: return@withContext null
    fun weights(section: String): List<Pair<String, Double>> =
        stats.getAsJsonObject(section)?.entrySet()?.map { it.key to it.value.asDouble }.orEmpty()
    val games = weights("Abilities").sumOf { it.second }
    if (games <= 0.0) return@withContext null
    fun top(section: String): Pair<String, Double>? =
        weights(section).maxByOrNull { it.second }?.let { it.first to it.second / games * 100.0 }
    WikiUsageBuild(
        name,
        top("Items"),
        top("Abilities"),
        top("Spreads"),
        weights("Moves").sortedByDescending { it.second }.take(4).map { it.first to it.second / games * 100.0 },
    )
}
