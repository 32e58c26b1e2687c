/*
 * Runs as a coroutine body that fetches the catalog manifest, writes it to disk, then parses it
 * into CosmeticCatalog's items and sets the status from their count. Any failure goes to one
 * handler, which loads the bundled catalog only when no items are held yet. The loading flag is
 * cleared after either path.
 */
package net.valdator.hud.client.cosmetics

import java.net.URI
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import kotlin.io.path.createDirectories
import kotlin.io.path.writeBytes
import kotlinx.coroutines.CoroutineScope

// Downloads the manifest, caches it on disk and updates the catalog status line.
internal class CosmeticCatalogRefreshClosure : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            CosmeticCatalog.root.createDirectories()
            val request = HttpRequest.newBuilder(URI.create(CosmeticCatalog.manifestUrl()))
                .timeout(java.time.Duration.ofSeconds(12))
                .header("Accept", "application/json")
                .GET()
                .build()
            val response = CosmeticCatalog.client.send(request, HttpResponse.BodyHandlers.ofByteArray())
            // A non-2xx code or a body over 4 MiB (4,194,304 bytes) throws here and goes to the
            // fallback handler.
            require(response.statusCode() in 200..299) { "HTTP ${response.statusCode()}" }
            require(response.body().size <= 4 * 1024 * 1024) { "manifest is too large" }
            val temporary = CosmeticCatalog.root.resolve("manifest.tmp")
            temporary.writeBytes(response.body())
            // Writing manifest.tmp first and then moving it atomically means the cached manifest
            // never holds a partial download.
            Files.move(temporary, CosmeticCatalog.manifestFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
            CosmeticCatalog.parse(response.body().toString(Charsets.UTF_8))
            CosmeticCatalog.status = if (CosmeticCatalog.items.isEmpty()) "Каталог пока пуст" else "Доступно предметов ${CosmeticCatalog.items.size}"
        } catch (exception: Exception) {
            if (CosmeticCatalog.items.isEmpty()) CosmeticCatalog.loadBundled()
            CosmeticCatalog.status = if (CosmeticCatalog.items.isEmpty()) "Каталог недоступен: ${exception.message ?: "ошибка сети"}"
            else "Официальный каталог · ${CosmeticCatalog.items.size} предметов"
        } finally {
            CosmeticCatalog.loading.set(false)
        }
    }
}
