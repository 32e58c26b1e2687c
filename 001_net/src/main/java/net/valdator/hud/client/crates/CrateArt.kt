/*
 * Matches a crate's id and display name to a known artwork entry by substring, and decodes each
 * entry's PNG from the classpath into a shared bitmap cache on a background daemon thread. Call
 * preload once; later calls return at once. Then, during composition, call entryFor and bitmap.
 * bitmap reads the loaded counter, so composables that call it recompose as images arrive. An
 * entry whose image is not yet decoded, is missing or failed to decode yields a null bitmap.
 */
package net.valdator.hud.client.crates

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import org.jetbrains.skia.Image
import org.slf4j.LoggerFactory
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

object CrateArt {

    private val logger = LoggerFactory.getLogger("ValdaTorHUD/Crates")

    // ідентифікатор/назва кейса → ключ артворка + акцент. Матчимо підрядком;
    // перший збіг у порядку списку виграє, тож точніші записи йдуть першими.
    private val entries = listOf(
        CrateArtEntry("perfectlegendary", Color(0xFFFFC230), "perfectlegend", "perfect_legend", "perfect", "идеальн", "идеал"),
        CrateArtEntry("legendary", Color(0xFFFFB347), "legend", "легенд"),
        CrateArtEntry("allornothing", Color(0xFFE0A030), "allornothing", "all_or_nothing", "all-or-nothing", "ornothing",
            "всё или ничего", "все или ничего", "ва-банк", "ва банк"),
        CrateArtEntry("gardevoir", Color(0xFF6FD6A0), "gardevoir", "гардевуар"),
        CrateArtEntry("halloween", Color(0xFFFF8A2A), "halloween", "хэллоуин", "хеллоуин", "хэлоуин"),
        CrateArtEntry("newyear", Color(0xFF5BC8FF), "newyear", "new_year", "new-year", "happynewyear",
            "новогод", "новый год", "нового год", "new year"),
        CrateArtEntry("hats", Color(0xFF59B6D6), "hat", "шляп", "головн"),
        CrateArtEntry("hunt", Color(0xFFC9A66B), "hunt", "охот"),
        CrateArtEntry("mega", Color(0xFF38C6E0), "mega", "мега"),
        CrateArtEntry("paradox", Color(0xFFE070D0), "paradox", "парадокс"),
        CrateArtEntry("prefix", Color(0xFF9FB0D0), "prefix", "префикс", "приставк"),
        CrateArtEntry("tournament", Color(0xFFFF7FA8), "tournament", "турнир"),
        CrateArtEntry("ultrabeast", Color(0xFFB8A8FF), "ultrabeast", "ultra_beast", "ultra-beast", "ultra", "ультра"),
        CrateArtEntry("zattack", Color(0xFF56C7D0), "zattack", "z_attack", "z-attack", "zmove", "z-move",
            "z-атак", "з-атак", "zатак"),
    )

    /**
     * Keyed by entry key. Only the preload thread writes to it while the UI reads it, so it is a
     * concurrent map.
     */
    private val cache = ConcurrentHashMap<String, ImageBitmap>()

    // лічильник завантажених — тригер рекомпозиції: бітмапи вантажимо
    // асинхронно, поки екран уже відкритий
    var loaded by mutableIntStateOf(0)
        /**
         * Only preload increments it, once per successfully decoded image.
         */
        private set

    /**
     * Volatile so that a flag set by one caller is seen by calls from other threads.
     */
    @Volatile
    private var started = false

    /** Назва для показу: знімаємо початкові символи, що не є літерами чи
     * цифрами (префікси на кшталт `*7. `); якщо нічого не лишилось — назва як є. */
    fun title(name: String): String =
        name.dropWhile { !it.isLetterOrDigit() }.ifBlank { name }

    /** Матч з ідентифікатора і назви профілю; null — не впізнано. */
    fun entryFor(id: String, name: String): CrateArtEntry? {
        // Joining id and name lets one scan check both. Locale.ROOT keeps lowercasing independent
        // of the default locale.
        val haystack = (id + " " + name).lowercase(Locale.ROOT)
        // Example: "perfect_legendary" matches the alias "perfect_legend" of the first entry, so
        // it never reaches the plain "legendary" entry further down.
        return entries.firstOrNull { entry ->
            haystack.contains(entry.key) || entry.aliases.any { haystack.contains(it) }
        }
    }

    /** Бітмап артворка, якщо вже завантажений. */
    fun bitmap(entry: CrateArtEntry?): ImageBitmap? {
        // читання стану підписує виклик на оновлення, коли довантажаться бітмапи
        loaded
        // A null entry gives null without touching the cache.
        return entry?.let { cache[it.key] }
    }

    /** Фоновий прогрів усіх артворків (декод PNG — не в UI-треді). */
    fun preload() {
        if (started) return
        started = true
        // Daemon, so the loader never keeps the JVM alive on shutdown.
        Thread({
            for (entry in entries) {
                // Skips images already in the cache.
                if (cache.containsKey(entry.key)) continue
                // runCatching keeps one bad image from stopping the loop; the failure is logged
                // with its key.
                runCatching {
                    // A missing resource gives a null stream, so it is skipped silently: no log
                    // and no counter change.
                    CrateArt::class.java.getResourceAsStream("/assets/cubenethud/crates/${entry.key}.png")
                        ?.use { stream ->
                            val image = Image.makeFromEncoded(stream.readBytes())
                            cache[entry.key] = image.toComposeImageBitmap()
                            loaded++
                        }
                }.onFailure { logger.warn("Case artwork {} could not be loaded", entry.key, it) }
            }
        }, "ValdaTorHUD-crate-art").apply { isDaemon = true }.start()
    }
}
