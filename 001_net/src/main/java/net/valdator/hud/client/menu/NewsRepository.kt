/*
 * Keeps up to three news cards for a menu, filled first from a JSON cache under the Fabric config
 * directory and then from an HTML page fetched once on a background thread. preload starts the
 * work a single time. The fetched page is cut into article blocks, and each block becomes a
 * NewsItem whose text is stripped, decoded and cleaned and whose links must pass the host checks.
 * Writes to items and to loading are handed to class_310.method_1551().execute. A failed or empty
 * fetch leaves the shown list and the cache file as they were.
 */
package net.valdator.hud.client.menu

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.time.Duration
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_310

import org.slf4j.LoggerFactory

object NewsRepository {
    private const val NEWS_URL = "https://newsfeed.example/news"
    /**
     * Caps the cached, parsed and shown lists alike.
     */
    private const val MAX_NEWS = 3

    private val gson = Gson()
    private val logger = LoggerFactory.getLogger("ValdaTorHUD/News")
    /**
     * Set by the first preload call, so later calls return at once.
     */
    private val started = AtomicBoolean(false)
    /**
     * One daemon thread, so the fetch runs off the caller and does not keep the JVM alive on exit.
     */
    private val executor = Executors.newSingleThreadExecutor { task -> Thread(task, "ValdaTorHUD-News").apply { isDaemon = true } }
    private val client = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(4))
        .followRedirects(HttpClient.Redirect.NORMAL)
        .build()
    private val cacheDir = FabricLoader.getInstance().configDir.resolve("cubenethud").resolve("news")
    private val cacheFile = cacheDir.resolve("news.json")

    val items = mutableStateListOf<NewsItem>()

    /**
     * Starts true and turns false once the background fetch ends, whether it succeeded or not.
     */
    var loading by mutableStateOf(true)
        private set

    @JvmStatic
    fun preload() {
        if (!started.compareAndSet(false, true)) return

        // The cached list is queued for publishing before the fetch is submitted, so on success
        // the remote list, queued later, replaces it.
        loadCached()?.let(::publish)
        executor.execute {
            val remote = runCatching(::fetchNews)
                .onFailure { logger.warn("Could not refresh ValdaTor news; using the local cache", it) }
                .getOrNull()
            // A thrown exception (null here) or an empty list keeps the cached items and leaves
            // the file untouched.
            if (!remote.isNullOrEmpty()) {
                saveCache(remote)
                publish(remote)
            }
            // Queued after publish(remote) from the same thread, so items are already replaced
            // when loading turns false.
            class_310.method_1551().execute { loading = false }
        }
    }

    private fun publish(news: List<NewsItem>) {
        // Clearing and refilling happen in one queued task, so code running on that executor never
        // sees a half-built list.
        class_310.method_1551().execute {
            items.clear()
            items += news.take(MAX_NEWS)
        }
    }

    private fun fetchNews(): List<NewsItem> {
        val request = HttpRequest.newBuilder(URI(NEWS_URL))
            .timeout(Duration.ofSeconds(7))
            .header("Accept", "text/html")
            .header("User-Agent", "ValdaTorHUD/1.0 (Minecraft 1.21.1)")
            .GET()
            .build()
        val response = client.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8))
        // A non-2xx status, or a final redirected URI outside the trusted hosts, throws here;
        // preload's runCatching logs it and keeps the cache.
        check(response.statusCode() in 200..299) { "News endpoint returned ${response.statusCode()}" }
        check(response.uri().toString().trustedWebUrl()) { "News endpoint redirected outside ValdaTor" }
        return parse(response.body())
    }

    private fun parse(html: String): List<NewsItem> {
        val article = Regex(
            """<article\s+class="[^"]*news-card[^"]*"[^>]*>(.*?)</article>""",
            setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE)
        )
        // The sequence is lazy, so take(MAX_NEWS) stops matching once three cards are accepted. A
        // card without a link, thumbnail or title is skipped, while a missing date or description
        // becomes "".
        return article.findAll(html).mapNotNull { match ->
            val block = match.groupValues[1]
            val href = block.capture("""<a\s+class="news-media-link"\s+href="([^"]+)"""") ?: return@mapNotNull null
            // The thumbnail tag may list class before or after src, so both orders are tried.
            val image = block.capture("""<img[^>]+class="news-thumb"[^>]+src="([^"]+)"""")
                ?: block.capture("""<img[^>]+src="([^"]+)"[^>]+class="news-thumb"""")
                ?: return@mapNotNull null
            val date = block.capture("""<time[^>]*>(.*?)</time>""")?.plainText().orEmpty()
            val title = block.capture("""<h2[^>]*>.*?<a[^>]*>(.*?)</a>.*?</h2>""")?.plainText()
                ?: return@mapNotNull null
            val description = block.capture("""<p[^>]*>(.*?)</p>""")?.plainText().orEmpty()

            // The image must come from the hosts the image loader downloads from.
            NewsItem(href.absoluteUrl(), image.absoluteUrl(), date, title, description)
                .takeIf { it.url.trustedWebUrl() && NewsTextureRepository.trusted(it.imageUrl) }
        }.take(MAX_NEWS).toList()
    }

    private fun String.capture(expression: String): String? {
        val regex = Regex(expression, setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE))
        // Only the first match counts; its first group is returned, or null when nothing matches.
        return regex.find(this)?.groupValues?.getOrNull(1)
    }

    /**
     * Tags become spaces before entities are decoded, so an encoded "&lt;b&gt;" stays visible text
     * instead of being stripped as a tag.
     */
    private fun String.plainText(): String = this
        .replace(Regex("<[^>]+>"), " ")
        .decodeEntities()
        .repairMojibake()
        .sanitize()

    /**
     * Control characters go first, then whitespace runs, including spaces left where plainText
     * removed tags, collapse to one: " a  <b>x</b> " yields "a x".
     */
    private fun String.sanitize(): String = this
        .filterNot(Character::isISOControl)
        // Drops symbol characters such as emoji together with variation selectors.
        .replace(Regex("[\\p{So}\\uFE0E\\uFE0F]"), "")
        .replace(Regex("\\s+"), " ")
        .trim()

    private fun String.repairMojibake(): String {
        // Text containing typical lead characters of mis-decoded UTF-8 is re-encoded
        // as Latin-1 and decoded again as UTF-8.
        val looksMangled = any { it == 'Ð' || it == 'Ñ' || it == 'â' || it == 'ð' }
        // Only text containing one of these characters is re-decoded, so ordinary text passes
        // unchanged.
        if (!looksMangled) return this

        // If re-decoding throws, the original text is kept.
        return runCatching {
            String(toByteArray(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)
        }.getOrDefault(this)
    }

    /**
     * Applied to cached items, which never pass through plainText, so they get the same mojibake
     * repair and cleanup as freshly parsed text.
     */
    private fun NewsItem.normalized(): NewsItem = copy(
        date = date.repairMojibake().sanitize(),
        title = title.repairMojibake().sanitize(),
        description = description.repairMojibake().sanitize()
    )

    private fun String.decodeEntities(): String {
        var value = this
            .replace("&amp;", "&")
            .replace("&quot;", "\"")
            .replace("&#39;", "'")
            .replace("&lt;", "<")
            .replace("&gt;", ">")
            .replace("&nbsp;", " ")

        // Numeric entities come after named ones, so "&amp;#39;" ends as "'" rather than "&#39;".
        value = Regex("""&#(\d+);""").replace(value) { match ->
            match.groupValues[1].toIntOrNull()?.let { String(Character.toChars(it)) } ?: match.value
        }
        // Digit strings too long for an Int are left as written, in both the decimal and the hex
        // form.
        return Regex("""&#x([0-9a-fA-F]+);""").replace(value) { match ->
            match.groupValues[1].toIntOrNull(16)?.let { String(Character.toChars(it)) } ?: match.value
        }
    }

    // Resolves relative links against the news page.
    private fun String.absoluteUrl(): String = URI(NEWS_URL).resolve(this).toString()

    /**
     * The scheme must be https and the host one of three fixed names; a string that does not
     * parse, or has no scheme or host, gives false.
     */
    private fun String.trustedWebUrl(): Boolean = runCatching {
        val uri = URI(this)
        uri.scheme.equals("https", ignoreCase = true) &&
            (uri.host.equals("newsfeed.example", ignoreCase = true) ||
                uri.host.equals("www.newsfeed.example", ignoreCase = true) ||
                uri.host.equals("cdn.newsfeed.example", ignoreCase = true))
    }.getOrDefault(false)

    /**
     * Returns null when the file is absent, unreadable or not valid JSON, so preload then
     * publishes nothing before the fetch.
     */
    private fun loadCached(): List<NewsItem>? = runCatching {
        if (!Files.isRegularFile(cacheFile)) return null
        // Cached entries must pass the same host checks as parsed ones before they are used.
        gson.fromJson<List<NewsItem>?>(Files.readString(cacheFile, StandardCharsets.UTF_8), object : TypeToken<List<NewsItem>>() {}.type)
            ?.filter { it.url.trustedWebUrl() && NewsTextureRepository.trusted(it.imageUrl) }
            ?.map { it.normalized() }
            ?.take(MAX_NEWS)
    }.getOrNull()

    private fun saveCache(news: List<NewsItem>) {
        runCatching {
            Files.createDirectories(cacheDir)
            // Writing to a sibling temp file and then moving it over news.json replaces the cache
            // file whole rather than rewriting it in place.
            val temporary = cacheDir.resolve("news.json.tmp")
            Files.writeString(temporary, gson.toJson(news.take(MAX_NEWS)), StandardCharsets.UTF_8)
            runCatching {
                Files.move(temporary, cacheFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
            }.getOrElse {
                Files.move(temporary, cacheFile, StandardCopyOption.REPLACE_EXISTING)
            }
        }
    }
}
