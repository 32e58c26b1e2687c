/*
 * Downloads news images from a fixed set of HTTPS hosts on a two-thread background pool and hands
 * each one out as a Compose state that starts null and is set once decoding succeeds. imageFor
 * returns the same state per URL and uses requested and failedAt to limit repeat downloads,
 * download fetches and decodes the bytes, and trusted checks both the asked URL and the final URL
 * after redirects.
 */
package net.valdator.hud.client.menu

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import net.minecraft.class_310
import org.jetbrains.skia.Image
import org.slf4j.LoggerFactory

object NewsTextureRepository {
    private const val MAX_BYTES = 12 * 1024 * 1024

    private val images = ConcurrentHashMap<String, MutableState<ImageBitmap?>>()
    private val requested: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val failedAt = ConcurrentHashMap<String, Long>()
    private val logger = LoggerFactory.getLogger("ValdaTorHUD/NewsImages")
    private val executor = Executors.newFixedThreadPool(2) { task ->
        Thread(task, "ValdaTorHUD-News-Texture").apply { isDaemon = true }
    }
    private val client = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(4))
        .followRedirects(HttpClient.Redirect.NORMAL)
        .build()

    fun imageFor(url: String): MutableState<ImageBitmap?> {
        val state = images.computeIfAbsent(url) { mutableStateOf(null) }
        // A URL with no failure record counts from 0, so it passes; after a failure at time t, a
        // call at t+30000 ms is refused and one at t+60000 ms is allowed.
        val retryAllowed = System.currentTimeMillis() - (failedAt[url] ?: 0L) >= 60_000L
        // requested.add returns false while a download for this URL is pending or has succeeded,
        // so repeated calls do not queue duplicates.
        if (trusted(url) && state.value == null && retryAllowed && requested.add(url)) {
            executor.execute {
                runCatching { download(url) }
                    .onSuccess { image ->
                        class_310.method_1551().execute {
                            state.value = image
                            failedAt.remove(url)
                            logger.info("Loaded news image {} ({}x{})", url, image.width, image.height)
                        }
                    }
                    .onFailure { error ->
                        failedAt[url] = System.currentTimeMillis()
                        // Dropping the URL from requested lets a later imageFor call try again
                        // once the 60-second wait has passed.
                        requested.remove(url)
                        logger.warn("Could not download/decode news image {}", url, error)
                    }
            }
        }
        return state
    }

    private fun download(url: String): ImageBitmap {
        val request = HttpRequest.newBuilder(URI(url))
            .timeout(Duration.ofSeconds(8))
            .header("User-Agent", "ValdaTorHUD/1.0 (Minecraft 1.21.1)")
            .GET()
            .build()
        val response = client.send(request, HttpResponse.BodyHandlers.ofByteArray())
        // A failed check throws, which runCatching in imageFor turns into a failure record; the
        // host test runs on the final URI, so a redirect to another host is rejected.
        check(response.statusCode() in 200..299 && trusted(response.uri().toString()))
        val bytes = response.body()
        check(bytes.isNotEmpty() && bytes.size <= MAX_BYTES)
        return Image.makeFromEncoded(bytes).toComposeImageBitmap()
    }

    /**
     * A parse error or missing host makes the lambda throw, and getOrDefault turns that into
     * false.
     */
    internal fun trusted(value: String) = runCatching {
        val uri = URI(value)
        uri.scheme.equals("https", true) &&
            uri.host.lowercase() in setOf("blockhub.example", "www.blockhub.example", "cdn.blockhub.example")
    }.getOrDefault(false)
}
