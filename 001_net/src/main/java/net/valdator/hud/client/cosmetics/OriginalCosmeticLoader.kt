/*
 * Loads cosmetics from asset files already cached by CosmeticCatalog into LoadedOriginalCosmetic
 * objects, one per item id and Model name. get returns a stored result at once, or else starts a
 * daemon thread that requests the assets, polls until all are cached, runs load and stores the
 * result; callers get null until then and must call again. load builds a Cosmetic from the item's
 * manifest and picks the default variant's assets. It reads each asset by matching it back to its
 * manifest entry by url and checksum, then decodes JSON, textures and skin masks into a
 * BedrockModel. The loaded map and pending set are shared between caller threads and loader
 * threads.
 */
package net.valdator.hud.client.cosmetics

import androidx.compose.runtime.internal.StabilityInferred
import java.io.ByteArrayInputStream
import java.nio.file.Files
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import net.valdator.hud.client.cosmetics.runtime.cosmetics.skinmask.SkinMask
import net.valdator.hud.client.cosmetics.runtime.minecraft.CubeMinecraftRenderBackend
import net.valdator.hud.client.cosmetics.runtime.mod.EssentialAsset
import net.valdator.hud.client.cosmetics.runtime.mod.Model
import net.valdator.hud.client.cosmetics.runtime.mod.cosmetics.CosmeticAssets
import net.valdator.hud.client.cosmetics.runtime.mod.cosmetics.CosmeticSlot
import net.valdator.hud.client.cosmetics.runtime.mod.cosmetics.CosmeticTier
import net.valdator.hud.client.cosmetics.runtime.mod.cosmetics.settings.CosmeticProperty
import net.valdator.hud.client.cosmetics.runtime.mod.cosmetics.settings.CosmeticSetting
import net.valdator.hud.client.cosmetics.runtime.model.BedrockModel
import net.valdator.hud.client.cosmetics.runtime.model.file.AnimationFile
import net.valdator.hud.client.cosmetics.runtime.model.file.ModelFile
import net.valdator.hud.client.cosmetics.runtime.model.file.ParticlesFile
import net.valdator.hud.client.cosmetics.runtime.model.file.SoundDefinitionsFile
import net.valdator.hud.client.cosmetics.runtime.model.util.Color
import net.valdator.hud.client.cosmetics.runtime.network.cosmetics.Cosmetic
import net.valdator.hud.client.cosmetics.runtime.network.cosmetics.CosmeticBase
import net.valdator.hud.client.cosmetics.runtime.network.cosmetics.CosmeticStoreInfo
import net.valdator.hud.client.cosmetics.runtime.util.image.bitmap.Bitmap
import net.minecraft.class_1011

@StabilityInferred(parameters = 0)
object OriginalCosmeticLoader {
    /**
     * Finished results keyed as "id:modelName". Nothing here removes entries, so a result that
     * loads is kept and reused for every later get.
     */
    private val loaded = ConcurrentHashMap<String, LoadedOriginalCosmetic>()
    /**
     * Keys whose loader thread is running. A false result from add stops a second thread for the
     * same key, and the finally block removes the key so a failed or timed-out load is retried on
     * the next get.
     */
    private val pending = ConcurrentHashMap.newKeySet<String>()
    /**
     * ignoreUnknownKeys lets asset JSON carry fields the file classes lack. coerceInputValues puts
     * defaults in place of nulls or unknown enum values for properties that have defaults. The
     * module registers CosmeticSetting serializers.
     */
    private val json = Json { ignoreUnknownKeys = true; coerceInputValues = true; serializersModule = CosmeticSetting.TheSerializer.module }

    /**
     * Never blocks: returns null while loading and after failure. For example, the first call for
     * STEVE starts a thread and returns null, and a later call returns the stored value. ALEX and
     * STEVE are loaded and stored separately.
     */
    fun get(item: CosmeticItem, model: Model = Model.STEVE): LoadedOriginalCosmetic? {
        val key = "${item.id}:${model.name}"
        loaded[key]?.let { return it }
        if (pending.add(key)) {
            CosmeticCatalog.requestAssets(item)
            thread(name = "valdator-original-cosmetic-${item.sourceId}", isDaemon = true) {
                try {
                    // Wait up to 200 * 100 ms for every asset to be cached before loading
                    repeat(200) {
                        // An item with no assets passes at once, since all is true on an empty
                        // collection. After 200 misses, about 20 s, the thread ends with nothing
                        // stored and nothing logged.
                        if (item.assets.values.all { CosmeticCatalog.cachedAsset(it) != null }) {
                            loaded[key] = load(item, model)
                            return@thread
                        }
                        Thread.sleep(100)
                    }
                } catch (e: Throwable) {
                    // Any throwable from load, including the errors for uncached or unmatched
                    // assets, is only printed. get keeps returning null until a retry succeeds.
                    System.err.println("[ValdaTorHUD] Failed to load original cosmetic ${item.id}: ${e.stackTraceToString()}")
                } finally {
                    pending.remove(key)
                }
            }
        }
        return null
    }

    private fun load(item: CosmeticItem, model: Model): LoadedOriginalCosmetic {
        val assets = item.assets.mapValues { loadInfo(it.value) }
        // Settings bytes come from a "settings.json" asset or item.settings, and this throws if
        // that asset isn't cached.
        val settingsBytes = loadDirectBytes(item.assets["settings.json"] ?: item.settings)
        // If there are no settings bytes, the JSON fails to parse, or it gives an empty list,
        // propertiesJson is parsed instead.
        val settings = settingsBytes?.let { runCatching { CosmeticProperty.fromJsonArray(it.decodeToString()) }.getOrNull()?.takeIf { it.isNotEmpty() } }
            ?: CosmeticProperty.fromJsonArray(item.propertiesJson)
        val cosmetic = Cosmetic(
            base = CosmeticBase(
                id = item.sourceId,
                slot = CosmeticSlot.of(item.slot),
                rarity = runCatching { CosmeticTier.valueOf(item.rarity.uppercase()) }.getOrDefault(CosmeticTier.COMMON),
                displayName = mapOf("en_us" to item.name),
                assets = assets,
                settings = settings
            ),
            store = CosmeticStoreInfo(
                id = null,
                categories = emptySet(),
                description = null,
                addedAt = null,
                updatedAt = null,
                availableSince = emptyMap(),
                selectability = 0
            ),
            outfits = emptyList()
        )
        val variant = cosmetic.defaultVariantName
        val variantAssets = cosmetic.assets(variant)
        // ALEX falls back to steve geometry when it has no alex geometry, while every other model
        // uses steve geometry only.
        val geometryAsset = if (model == Model.ALEX) variantAssets.geometry.alex ?: variantAssets.geometry.steve else variantAssets.geometry.steve
        return LoadedOriginalCosmetic(
            cosmetic = cosmetic,
            model = BedrockModel(
                cosmetic = cosmetic,
                variantName = variant,
                geometry = loadDecode(item, geometryAsset, ModelFile.serializer()),
                animations = loadDecode(item, variantAssets.animations, AnimationFile.serializer()),
                particles = variantAssets.particles.mapValues { checkNotNull(loadDecode(item, it.value, ParticlesFile.serializer())) { "Empty particle asset" } },
                soundDefinitions = loadDecode(item, variantAssets.soundDefinitions, SoundDefinitionsFile.serializer()),
                texture = loadBytes(item, variantAssets.texture)?.let { runBlocking { CubeMinecraftRenderBackend.readTexture(variantAssets.texture!!.checksum, it) } },
                emissive = loadBytes(item, variantAssets.emissiveTexture)?.let { runBlocking { CubeMinecraftRenderBackend.readTexture(variantAssets.emissiveTexture!!.checksum, it) } },
                sidedMasks = buildMap {
                    // The default mask is stored under the null key, and sided masks under their
                    // side.
                    loadPreferredMask(model, item, variantAssets.defaultSkinMask)?.let { put(null, it) }
                    variantAssets.sidedSkinMasks.forEach { (side, asset) -> loadPreferredMask(model, item, asset)?.let { put(side, it) } }
                }
            )
        )
    }

    private fun loadInfo(asset: CosmeticAsset): EssentialAsset = EssentialAsset(asset.url, asset.sha256)

    /**
     * A null asset gives null, and any other asset must already be cached or this throws.
     */
    private fun loadDirectBytes(asset: CosmeticAsset?): ByteArray? {
        asset ?: return null
        return CosmeticCatalog.cachedAsset(asset)?.let { Files.readAllBytes(it) } ?: error("Asset is not cached: ${asset.url}")
    }

    private fun loadBytes(item: CosmeticItem, asset: EssentialAsset?): ByteArray? {
        asset ?: return null
        // The sha256 comparison ignores case. An asset that matches no manifest entry by both url
        // and checksum fails the whole load.
        val info = item.assets.values.firstOrNull { it.url == asset.url && it.sha256.equals(asset.checksum, true) }
            ?: error("Asset not present in manifest: ${asset.url}")
        return CosmeticCatalog.cachedAsset(info)?.let { Files.readAllBytes(it) } ?: error("Asset is not cached: ${asset.url}")
    }

    private fun <T> loadDecode(item: CosmeticItem, asset: EssentialAsset?, serializer: KSerializer<T>): T? {
        val bytes = loadBytes(item, asset) ?: return null
        // The bytes are read as UTF-8 text before decoding.
        return json.decodeFromString(serializer, bytes.decodeToString())
    }

    private fun loadSkinMask(item: CosmeticItem, asset: EssentialAsset?): SkinMask? {
        val bytes = loadBytes(item, asset) ?: return null
        // use closes the stream after reading and closes the image after the bitmap is built,
        // including when SkinMask.read throws.
        ByteArrayInputStream(bytes).use { class_1011.method_4309(it) }.use { image ->
            val bitmap = Bitmap.ofSize(image.method_4307(), image.method_4323())
            repeat(image.method_4323()) { y ->
                repeat(image.method_4307()) { x ->
                    // Pixels are packed as ABGR; unpack from the lowest byte upwards
                    val c = image.method_4315(x, y)
                    // Splits the 32-bit value into four bytes, lowest first. For example,
                    // 0xFF0000FF gives 0xFF, 0x00, 0x00, 0xFF.
                    bitmap[x, y] = Color(c.toUByte(), (c ushr 8).toUByte(), (c ushr 16).toUByte(), (c ushr 24).toUByte())
                }
            }
            return SkinMask.read(bitmap)
        }
    }

    /**
     * ALEX prefers the alex mask and then steve, while other models prefer steve and then alex.
     * Geometry selection, by contrast, never uses alex for a model other than ALEX.
     */
    private fun loadPreferredMask(model: Model, item: CosmeticItem, asset: CosmeticAssets.SkinMask): SkinMask? =
        loadSkinMask(item, if (model == Model.ALEX) asset.alex ?: asset.steve else asset.steve ?: asset.alex)
}
