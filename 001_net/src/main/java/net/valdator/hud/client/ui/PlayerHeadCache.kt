/*
 * Resolves a skin image for a player name or UUID and exposes it as Compose state that fills in
 * later. imageFor returns a shared per-key state at once. Unless a retry delay is active or a load
 * is in flight, it queues a job on a two-thread pool that downloads the PNG, stores it in an
 * on-disk cache, and falls back to that file when no download succeeds. The skin URL comes from
 * the caller, then from profiles reachable through class_310, then from two web lookups by name.
 */
package net.valdator.hud.client.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.InetAddress
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_310
import org.jetbrains.skia.Image

/** Loads player skin images and keeps them in a small on-disk cache. */
object PlayerHeadCache {
    /**
     * One state per sanitized key, created on first request and never removed, so every caller for
     * the same player shares it.
     */
    private val images = ConcurrentHashMap<String, MutableState<ImageBitmap?>>()
    /**
     * Request keys with a job queued or running; add() returning false stops a second job for the
     * same key and URL.
     */
    private val requested = ConcurrentHashMap.newKeySet<String>()
    /**
     * Earliest epoch-millisecond time at which a request key may be loaded again.
     */
    private val retryAfter = ConcurrentHashMap<String, Long>()
    /**
     * Daemon threads, so pending downloads do not keep the JVM alive.
     */
    private val loader = Executors.newFixedThreadPool(2) {
        Thread(it, "ValdaTorHUD-Skins").apply { isDaemon = true }
    }
    private val directory: Path by lazy {
        FabricLoader.getInstance().configDir.resolve("cubenethud").resolve("avatar-cache")
    }

    fun imageFor(name: String, uuid: String = "", suppliedUrl: String = ""): MutableState<ImageBitmap?> {
        // The UUID wins over the name; e.g. a blank uuid and name "Steve.X" give key "steve_x",
        // which is also the cache file name.
        val key = uuid.ifBlank { name }.lowercase().replace(Regex("[^a-z0-9_-]"), "_")
        val state = images.computeIfAbsent(key) { mutableStateOf(null) }
        // An empty result here means the web lookup by name runs later on the loader thread.
        val url = suppliedUrl.ifBlank { serverSkinUrl(name) ?: "" }
        // The URL is part of the request key, so a call with a different URL can start its own job
        // that writes to the same state.
        val requestKey = "$key|$url"
        if (state.value == null && System.currentTimeMillis() >= (retryAfter[requestKey] ?: 0L)) {
            if (requested.add(requestKey)) loader.execute {
                val ready = runCatching {
                    Files.createDirectories(directory)
                    val file = directory.resolve("$key.png")
                    // officialSkinUrl runs here, off the caller's thread; an exception from it
                    // fails the whole job.
                    val skinUrl = url.ifBlank { officialSkinUrl(name) ?: "" }
                    // Download fresh bytes when a URL is known; otherwise or on failure use the cached file.
                    val bytes = skinUrl.takeIf { it.isNotBlank() }?.let { endpoint ->
                        runCatching {
                            // Only this exact prefix is switched to HTTPS; other URLs keep their
                            // scheme.
                            val secureEndpoint = if (endpoint.startsWith("http://textures.minecraft.net/")) {
                                endpoint.replaceFirst("http://", "https://")
                            } else {
                                endpoint
                            }
                            val uri = URI(secureEndpoint)
                            // Every resolved address must be non-loopback, non-site-local,
                            // non-link-local and non-wildcard; a failed require throws, the inner
                            // runCatching yields null and the cached file is used.
                            require(uri.scheme?.lowercase() in setOf("http", "https") && !uri.host.isNullOrBlank() &&
                                InetAddress.getAllByName(uri.host).none { it.isLoopbackAddress || it.isSiteLocalAddress || it.isLinkLocalAddress || it.isAnyLocalAddress })
                            val connection = uri.toURL().openConnection()
                            connection.connectTimeout = 2500
                            connection.readTimeout = 3500
                            // Reading one byte past the 1 MiB limit detects oversized bodies:
                            // 1,048,577 bytes read means the download is dropped.
                            connection.getInputStream().use { it.readNBytes(1_048_577) }?.takeIf { it.size <= 1_048_576 }
                                ?.also {
                                    // Writing to a temp file first keeps a partly written PNG from
                                    // replacing the cached one.
                                    val temp = directory.resolve("$key.tmp")
                                    Files.write(temp, it)
                                    runCatching {
                                        Files.move(
                                            temp,
                                            file,
                                            StandardCopyOption.REPLACE_EXISTING,
                                            StandardCopyOption.ATOMIC_MOVE
                                        )
                                    }.onFailure {
                                        // Falls back to a plain replacing move when the atomic
                                        // move fails.
                                        Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING)
                                    }
                                    trimCache()
                                }
                        }.getOrNull()
                    } ?: file.takeIf(Files::isRegularFile)?.let(Files::readAllBytes)
                    bytes?.let { Image.makeFromEncoded(it).toComposeImageBitmap() }
                }
                // A miss or error retries after 2 minutes, a success after 1 hour; e.g. a failure
                // at t=0 blocks new jobs until t=120000.
                retryAfter[requestKey] = System.currentTimeMillis() + if (ready.getOrNull() == null) 120_000L else 3_600_000L
                requested.remove(requestKey)
                // A null image leaves the state unchanged; otherwise the write goes through
                // class_310.method_1551().execute, not the worker thread.
                ready.onSuccess { image ->
                    image?.let { class_310.method_1551().execute { state.value = it } }
                }
            }
        }
        return state
    }

    private fun officialSkinUrl(name: String): String? {
        // Names outside 3–16 letters, digits or underscores skip both lookups.
        if (!name.matches(Regex("[A-Za-z0-9_]{3,16}"))) return null
        val profileLookup = readJson("https://api.mojang.com/users/profiles/minecraft/$name") ?: return null
        val id = profileLookup["id"]?.asString ?: return null
        // Only a 32-character hex id goes into the second lookup path.
        if (!id.matches(Regex("[a-fA-F0-9]{32}"))) return null
        val profile = readJson("https://sessionserver.mojang.com/session/minecraft/profile/$id") ?: return null
        val textures = profile.getAsJsonArray("properties")
            ?.firstOrNull { it.asJsonObject["name"]?.asString == "textures" }?.asJsonObject
            ?: return null
        val encoded = textures["value"]?.asString ?: return null
        // The textures property is Base64-encoded JSON whose textures.SKIN.url is the skin
        // address.
        val decoded = JsonParser.parseString(String(Base64.getDecoder().decode(encoded), Charsets.UTF_8)).asJsonObject
        return decoded.getAsJsonObject("textures")?.getAsJsonObject("SKIN")?.get("url")?.asString
    }

    private fun readJson(url: String): JsonObject? = runCatching {
        val connection = URI(url).toURL().openConnection()
        connection.connectTimeout = 2500
        connection.readTimeout = 3500
        // Same one-extra-byte check with a 64 KiB limit; any exception, including a non-object
        // body, returns null.
        val bytes = connection.getInputStream().use { it.readNBytes(65_537) }
        if (bytes.size > 65_536) {
            null
        } else {
            JsonParser.parseString(String(bytes, Charsets.UTF_8)).asJsonObject
        }
    }.getOrNull()

    /**
     * Keeps the 512 most recently modified PNG files; with 515 present the 3 oldest are deleted.
     * Errors are ignored.
     */
    private fun trimCache() {
        runCatching {
            Files.list(directory).use { files ->
                files.filter { it.fileName.toString().endsWith(".png") }
                    .sorted(compareBy { Files.getLastModifiedTime(it).toMillis() })
                    .toList()
                    .dropLast(512)
                    .forEach { Files.deleteIfExists(it) }
            }
        }
    }

    /**
     * Checks field_1724?.method_7334() first, then entries of method_1562()?.method_2880(),
     * matching the name case-insensitively, and decodes the first textures property; any failure
     * gives null.
     */
    private fun serverSkinUrl(name: String): String? = runCatching {
        val client = class_310.method_1551()
        val profile = client.field_1724?.method_7334()
            ?.takeIf { it.name.equals(name, ignoreCase = true) }
            ?: client.method_1562()?.method_2880()
                ?.firstOrNull { it.method_2966().name.equals(name, ignoreCase = true) }
                ?.method_2966()
            ?: return@runCatching null
        val textureProperty = profile.properties.get("textures").firstOrNull() ?: return@runCatching null
        val decoded = String(Base64.getDecoder().decode(textureProperty.value()), Charsets.UTF_8)
        JsonParser.parseString(decoded).asJsonObject
            .getAsJsonObject("textures")
            ?.getAsJsonObject("SKIN")
            ?.get("url")
            ?.asString
    }.getOrNull()
}
