package net.valdator.hud.client.cosmetics

import java.net.URI
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlin.io.path.createDirectories
import kotlin.io.path.writeBytes
import kotlinx.coroutines.CoroutineScope

// Downloads and verifies one asset; on failure the asset may be requested again.
internal class CosmeticCatalogRequestAssetClosure(private val asset: CosmeticAsset) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        runCatching {
            val directory = CosmeticCatalog.root.resolve("assets").createDirectories()
            val response = CosmeticCatalog.client.send(
                HttpRequest.newBuilder(URI.create(asset.url)).timeout(java.time.Duration.ofSeconds(20)).GET().build(),
                HttpResponse.BodyHandlers.ofByteArray(),
            )
            require(response.statusCode() in 200..299)
            val bytes = response.body()
            require(bytes.size <= 16 * 1024 * 1024)
            // Size and hash are checked only when the asset declares them.
            if (asset.size > 0) require(bytes.size.toLong() == asset.size)
            if (asset.sha256.isNotBlank()) require(CosmeticCatalog.sha256(bytes).equals(asset.sha256, ignoreCase = true))
            // A URL path whose last segment has no dot gets the extension "bin"; any extension
            // keeps only letters and digits and is cut to 8 characters.
            val extension = URI.create(asset.url).path.substringAfterLast('/').substringAfterLast('.', "bin").filter { it.isLetterOrDigit() }.take(8)
            // Without a declared hash the file is named by the hash of its URL, so one URL always
            // maps to one file name.
            val name = (if (asset.sha256.isNotBlank()) asset.sha256.lowercase() else CosmeticCatalog.sha256(asset.url.toByteArray())) + "." + extension
            directory.resolve(name).writeBytes(bytes)
        }.onFailure { CosmeticCatalog.requestedAssets.remove(asset.url) }
    }
}
