/*
 * Holds the cosmetics catalogue as one shared object. initialize fills items from the first source
 * that yields any entries: the cached manifest under the game directory, then catalog.json inside
 * the cosmetics mod, then a classpath resource. It then starts a background refresh. Every source
 * goes through parse, so each must use the same JSON shape, a root object with a cosmetics or
 * items array. Asset files are found under a lowercase SHA-256 name, first in the cosmetics mod's
 * offline folder and then in the download cache. Missing assets are handed to jobs on an IO scope,
 * and a URL already held in requestedAssets is not requested again. items, status and revision are
 * volatile and replaced as whole values, so another thread sees either the old value or the new
 * one.
 */
package net.valdator.hud.client.cosmetics

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URI
import java.net.http.HttpClient
import java.nio.file.Files
import java.nio.file.Path
import java.security.MessageDigest
import java.time.Duration
import java.util.Properties
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import net.fabricmc.loader.api.FabricLoader

/**
 * A Kotlin object has one instance per class loader, so every caller shares these flags, sets and
 * paths, often from different threads.
 */
object CosmeticCatalog {
    /**
     * SupervisorJob keeps a failed refresh or download job from cancelling the scope or its
     * sibling jobs. Dispatchers.IO suits the blocking file and HTTP work those jobs may do.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Set once by initialize and never reset here, so the loading sequence runs at most once per
     * process.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * refresh sets this to true. While it stays true, later refresh calls return at once, so a
     * refresh launched from here cannot overlap another until the flag is cleared.
     */
    internal val loading = AtomicBoolean(false)
    /**
     * Holds the URLs already queued for download. The concurrent set's add is atomic, so two
     * threads asking for the same URL at the same moment launch only one job.
     */
    internal val requestedAssets = ConcurrentHashMap.newKeySet<String>()
    /**
     * One client shared by all jobs. Only the connect timeout is set here, and the NORMAL policy
     * follows redirects except those from HTTPS to HTTP.
     */
    internal val client: HttpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).followRedirects(HttpClient.Redirect.NORMAL).build()
    /**
     * Resolves to <gameDir>/.cubenethud/cache/cosmetics. Downloaded assets are looked up in its
     * assets subfolder, and the cached manifest sits beside that folder.
     */
    internal val root: Path = FabricLoader.getInstance().gameDir.resolve(".cubenethud").resolve("cache").resolve("cosmetics")
    /**
     * Read by loadCached at start-up. It lives inside root, so clearing the cache folder also
     * drops the cached catalogue.
     */
    internal val manifestFile = root.resolve("manifest.json")
    /**
     * Read again on every manifestUrl call, so edits take effect on the next refresh without a
     * restart.
     */
    private val settingsFile = FabricLoader.getInstance().configDir.resolve("cubenethud-cosmetics.properties")

    @Volatile var items: List<CosmeticItem> = emptyList(); private set
    /**
     * User-facing text, starting as "loading catalogue". The setter is internal so other code in
     * the module can report progress or errors.
     */
    @Volatile var status = "Загрузка каталога…"; internal set
    /**
     * Taken from the manifest's revision field, or from version if revision is absent. It becomes
     * an empty string when neither is present.
     */
    @Volatile var revision = ""; private set

    /**
     * The order is cache, then offline pack, then bundled resource, then refresh. Each fallback
     * runs only while items is still empty, so the first source with at least one valid item wins.
     */
    fun initialize() {
        // compareAndSet lets exactly one caller through even under concurrent calls. Later calls
        // return without loading anything and also without triggering refresh.
        if (!initialized.compareAndSet(false, true)) return
        // Its Result is ignored: a missing, unreadable or malformed cache file simply leaves items
        // empty. If the cache has a revision but no array, revision is still set until a later
        // parse overwrites it.
        loadCached()
        // Without a cached manifest, fall back to the offline pack, then to the bundled catalogue.
        if (items.isEmpty()) loadOfflinePack()
        // A source that parses to an empty list counts as absent. For example, a cached manifest
        // with "cosmetics": [] falls through to the offline pack and then to this resource.
        if (items.isEmpty()) loadBundled()
        // With 40 items, status reads "Официальный каталог · 40 предметов". When every source came
        // up empty, status keeps its loading text.
        if (items.isNotEmpty()) status = "Официальный каталог · ${items.size} предметов"
        // Runs even when a local source supplied items, so the cached or bundled catalogue is only
        // a starting point until the background job finishes.
        refresh()
    }

    /**
     * Returns immediately. The actual work runs in the launched closure on the IO scope, and at
     * most one job started here is active while loading stays set.
     */
    fun refresh() {
        // A call made while loading is already true is dropped, not queued.
        if (!loading.compareAndSet(false, true)) return
        // Naming block explicitly passes the closure object as the coroutine body.
        scope.launch(block = CosmeticCatalogRefreshClosure())
    }

    /**
     * Only looks on disk and never downloads; callers use requestAsset for that. A null asset or a
     * file not found on disk gives null.
     */
    fun cachedAsset(asset: CosmeticAsset?): Path? {
        if (asset == null) return null
        // Takes the text after the last dot of the URL path, falls back to "bin" when there is no
        // dot, and caps it at 8 characters. For example, a path ending in model.png gives "png",
        // and /assets/<hash> gives "bin". URI.create throws IllegalArgumentException for a
        // malformed URL, and that error reaches the caller.
        val extension = URI.create(asset.url).path.substringAfterLast('.', "bin").take(8)
        // A sha256 of exactly 64 hex digits is used lowercased. Anything else, including an empty
        // value, is replaced by the SHA-256 of the URL's UTF-8 bytes, so assets without a checksum
        // still get a stable file name.
        val hash = asset.sha256.takeIf { it.matches(Regex("[a-fA-F0-9]{64}")) }?.lowercase() ?: sha256(asset.url.toByteArray())
        // The offline pack of the cosmetics mod wins over the download cache.
        FabricLoader.getInstance().getModContainer("cubenethud-cosmetics").orElse(null)
            ?.findPath("assets/cubenethud/cosmetics/offline/$hash.bin")?.orElse(null)
            ?.takeIf(Files::isRegularFile)?.let { return it }
        // The cache name joins the hash with the derived extension, while the offline-pack lookup
        // above always uses .bin. Both lookups require a regular file, so a directory with that
        // name does not count.
        return root.resolve("assets").resolve("$hash.$extension").takeIf(Files::isRegularFile)
    }

    /**
     * Gives up quietly for a null asset, an asset already on disk, or a URL already queued. This
     * lets callers invoke it every frame without spawning duplicate downloads.
     */
    fun requestAsset(asset: CosmeticAsset?) {
        // The disk check runs before add, so an asset found on disk never enters requestedAssets.
        // The && chain means add runs only when the other checks pass.
        if (asset == null || cachedAsset(asset) != null || !requestedAssets.add(asset.url)) return
        // Launches one job for this URL. The job receives the whole asset, including its checksum
        // and size, not only the URL.
        scope.launch(block = CosmeticCatalogRequestAssetClosure(asset))
    }

    /**
     * Queues every asset an item refers to. The same URL can appear both in the assets map and in
     * a fixed field, and requestAsset's set check turns the second request into a no-op.
     */
    fun requestAssets(item: CosmeticItem) {
        // distinctBy only removes repeated URLs within the map; deduplication across the map and
        // the fixed fields relies on requestedAssets.
        item.assets.values.distinctBy { it.url }.forEach(::requestAsset)
        // Null fields are allowed here because requestAsset returns early on null.
        listOf(item.geometry, item.texture, item.animations, item.settings, item.emissive).forEach(::requestAsset)
    }

    /**
     * runCatching swallows I/O and JSON errors alike. If parse fails before its assignment, items
     * keeps its previous value.
     */
    private fun loadCached() = runCatching { if (Files.isRegularFile(manifestFile)) parse(Files.readString(manifestFile)) }

    /**
     * Does nothing when the cubenethud-cosmetics mod is not loaded, or when its jar has no
     * catalog.json at that path. Read or parse errors are swallowed.
     */
    private fun loadOfflinePack() {
        runCatching {
            FabricLoader.getInstance().getModContainer("cubenethud-cosmetics").orElse(null)
                ?.findPath("assets/cubenethud/cosmetics/catalog.json")?.orElse(null)?.let { parse(Files.readString(it)) }
        }
    }

    /**
     * Reads catalog.json from this mod's own classpath. A missing resource yields a null stream
     * and a no-op. bufferedReader decodes UTF-8 by default, and use closes the stream after the
     * read.
     */
    internal fun loadBundled() = runCatching {
        javaClass.getResourceAsStream("/assets/cubenethud/cosmetics/catalog.json")?.use { parse(it.bufferedReader().readText()) }
    }

    private fun loadDemo() {
        revision = "demo"
        items = listOf(
            CosmeticItem("test:dog_backpack", "Рюкзак с собакой", "Рюкзак с собакой", "BACK", "Аксессуары", "EPIC",
                true, null,
                CosmeticAsset("https://cdn.essential.gg/assets/7e3dd1eab4400e6771cff3f50f9d6dcf5ce6c04ee9f629644fbf7ab77d55972f", "7e3dd1eab4400e6771cff3f50f9d6dcf5ce6c04ee9f629644fbf7ab77d55972f"),
                CosmeticAsset("https://cdn.essential.gg/assets/f4a6bf02611696a6dd2d2b3cdd6b2d17d12c70846c888a0af709016d6546585e", "f4a6bf02611696a6dd2d2b3cdd6b2d17d12c70846c888a0af709016d6546585e"),
                CosmeticAsset("https://cdn.essential.gg/assets/f54ca7b6551c659f16076b754233621ae185b3e98c3003c2349e6af24dc693c5", "f54ca7b6551c659f16076b754233621ae185b3e98c3003c2349e6af24dc693c5")),
            CosmeticItem("test:dragon_head", "Голова дракона", "Голова дракона", "HEAD", "Головные", "LEGENDARY",
                true, null,
                CosmeticAsset("https://cdn.essential.gg/assets/d0fa545157a58765960006d7cf76d4ec04d813349a1c27deab6743db4238ca43", "d0fa545157a58765960006d7cf76d4ec04d813349a1c27deab6743db4238ca43"),
                CosmeticAsset("https://cdn.essential.gg/assets/3d296c30d290a6868b35a51af2aa986ffaaadc344a0849e5ae29ca681340dd4e", "3d296c30d290a6868b35a51af2aa986ffaaadc344a0849e5ae29ca681340dd4e")),
            CosmeticItem("test:krinios_key_wings", "Крылья Криниоса", "Большие анимированные фиолетовые крылья", "WINGS", "Крылья", "LEGENDARY",
                true, null,
                CosmeticAsset("https://cdn.essential.gg/assets/c487c086695edac58d7ca74ba26e71d3f7a49497dd31f6d076dc566af7b72d71", "c487c086695edac58d7ca74ba26e71d3f7a49497dd31f6d076dc566af7b72d71"),
                CosmeticAsset("https://cdn.essential.gg/assets/14a3242faf17bdf26812b8a6fc889b67babed0a7a19f914fdeb655b30aff3701", "14a3242faf17bdf26812b8a6fc889b67babed0a7a19f914fdeb655b30aff3701"),
                CosmeticAsset("https://cdn.essential.gg/assets/aeb01bd8dac89ae7b491a09ce90daf4e3ecfeb44ce9582b2460069a494b4ad80", "aeb01bd8dac89ae7b491a09ce90daf4e3ecfeb44ce9582b2460069a494b4ad80")),
            CosmeticItem("test:dragon_wings", "Драконьи крылья", "Объёмные фиолетовые крылья с костяным каркасом", "WINGS", "Крылья", "EPIC",
                true, null,
                CosmeticAsset("https://cdn.essential.gg/assets/580f80eb17091e1fb0f87faff865c4067110efc1d5a408f9fd47821e4a82aa16", "580f80eb17091e1fb0f87faff865c4067110efc1d5a408f9fd47821e4a82aa16"),
                CosmeticAsset("https://cdn.essential.gg/assets/58c7d796aa350903a3599f627669becbb6eb13a899418145c91a8aca2214abbb", "58c7d796aa350903a3599f627669becbb6eb13a899418145c91a8aca2214abbb"),
                CosmeticAsset("https://cdn.essential.gg/assets/369097bbf2484e4884fb39bd315d9fddced133ee121fad3d7a4b70e67fe90877", "369097bbf2484e4884fb39bd315d9fddced133ee121fad3d7a4b70e67fe90877")),
            CosmeticItem("test:angel_wings", "Ангельские крылья", "Светлые перьевые крылья", "WINGS", "Крылья", "EPIC", true, null,
                essentialAsset("29ff03fcc487881631c1808b9d76d6ee4117672613156fdd36f716d180458b2e"),
                essentialAsset("0d5408d4bce9067ce9621229dc6761d08994ac84e682e21d02c9b8d6fa98f2bb"),
                essentialAsset("8f3fc681d066d8f2394c39730567574791464fed61c138a34095cfce54f852df")),
            CosmeticItem("test:butterfly_wings", "Крылья бабочки", "Лёгкие синие крылья бабочки", "WINGS", "Крылья", "EPIC", true, null,
                essentialAsset("016b702900784e3c28b198d7a3a4b271c3784d8b946ae2e624f23bb93eab8bc9"),
                essentialAsset("f435df760e57b04187c860cad7e7ea527d7f06b728db95196daee8d7a3eb615d"),
                essentialAsset("496cf8671a6a6ef743c2db5c104cdec7d636566ff6b35cfbcc18ef266c861309")),
            CosmeticItem("test:demon_wings", "Демонические крылья", "Тёмные крылья демона", "WINGS", "Крылья", "LEGENDARY", true, null,
                essentialAsset("a6992d53329911e81191a3b3d88b0f556edce80c8d7d043e10921ad99dc04a1d"),
                essentialAsset("d232899211be8546be3cfd8d4b9f08a6131b2bded564fad142aedf4246a656a5"),
                essentialAsset("b479055c3558a964cadf7306a32c527ca71dce33721c95478e67b80d0d6c45aa")),
            CosmeticItem("test:fairy_wings", "Крылья феи", "Синие волшебные крылья", "WINGS", "Крылья", "RARE", true, null,
                essentialAsset("935226491bef39bbff64132312eefdcb5fc7a2c0a14491c2055d98adb9a46b5c"),
                essentialAsset("6df6ffe9ba18acf46a526b7928708c5a4050325849d19f3e5b79454fbb7a23db"),
                essentialAsset("aafa020c593a3b518c4dee2c2513d4db783987cc1d44fe44a5c93ec44504d9bb")),
            CosmeticItem("test:crystal_wings", "Кристальные крылья", "Аметистовые кристальные крылья", "WINGS", "Крылья", "LEGENDARY", true, null,
                essentialAsset("ac58e47f8aa0a297b6ceca9d07c409ea0d84b29fbfbd1ca08750a51ad1940572"),
                essentialAsset("a7294cde39eb176499916bf3caa2a8e0c59b8840f5f56392d8e4c5883b6b5f99"),
                essentialAsset("e2a40af73fb6ff8c893e9ba2d5f7d2e66ba926a9e8caea260799c974451a818f")),
            CosmeticItem("test:angel_halo", "Ангельский нимб", "Светящийся нимб над головой", "HEAD", "Головные", "UNCOMMON", true, null,
                essentialAsset("30f311ec8e0d0a1e8c8a7bf8188e186058f77498f0b32585756397f6a4a7ae82"),
                essentialAsset("5375908ec6958d75c768f5cb65e7c8f69e3d9bb5896eb4a213b6239f92a65f17")),
            CosmeticItem("test:cowboy_hat", "Ковбойская шляпа", "Бежевая ковбойская шляпа", "HEAD", "Головные", "UNCOMMON", true, null,
                essentialAsset("bd21e7c3452f219b1ea543269fd7488e67dad68b799a6967c605dd99d4585f4f"),
                essentialAsset("8703398dcd20dfc5c73b5c80e16e21f1b76e5f2cddc72909ef8ed9aecb75ef61")),
            CosmeticItem("test:frog_hat", "Шапка-лягушка", "Забавная зелёная шапка-лягушка", "HEAD", "Головные", "RARE", true, null,
                essentialAsset("89200c92961a87a5807cf4c8163c0e041c50cb6d0d91b6e0d9af6df91917ec31"),
                essentialAsset("6c79c3a69b9532d6d12351e38fc86e929707005409fb5c2f8c10d1d6d01d4c4f")),
            CosmeticItem("test:king_crown", "Королевская корона", "Большая корона с синими камнями", "HEAD", "Головные", "EPIC", true, null,
                essentialAsset("4817147ff4656431573d642ed9b48ea6b13de9d3a37ad6ef5a38b126385d15da"),
                essentialAsset("2f8a06d278e3241fc56357e33a10e7e65e5f5ef4b18b257e363d98500fc252d7")),
            CosmeticItem("test:mushroom_cap", "Грибная шапка", "Объёмная коричневая шляпка гриба", "HEAD", "Головные", "RARE", true, null,
                essentialAsset("94ee532e31d80a34d199bdd2829245e5c7255bbee5059b97bcb946bead606817"),
                essentialAsset("8fa558f201f8580019b0f2d444e38fe7b38f9e273c666b6deacac95054172b8a")),
            CosmeticItem("test:back_sword", "Алмазный меч", "Меч, закреплённый за спиной", "BACK", "Аксессуары", "RARE", true, null,
                essentialAsset("7ef1d74f80ad2faed93e260dfed618ebcabbba0ea5693eb6291f0ec5dba1d2e1"),
                essentialAsset("61ff1bd20ee4f583a71a232cbf0772da54c4274d48b65220f55aa36c961c18db")),
            CosmeticItem("test:double_katana", "Двойные катаны", "Пара чёрно-золотых катан", "BACK", "Аксессуары", "EPIC", true, null,
                essentialAsset("74ceced5542d0be297a3a8a649399d7454e9847b75e76898ebdbd5c611fc3146"),
                essentialAsset("238f30709ddeef121950eef43cb3a14c41451931260eb6cd33a7db014f3e162c")),
            CosmeticItem("test:electric_guitar", "Электрогитара", "Чёрная электрогитара за спиной", "BACK", "Аксессуары", "RARE", true, null,
                essentialAsset("b9b177dcbcd8f0e1ad873a2e5d68fd6378f6a925e39193cd038d1c1c63fa638b"),
                essentialAsset("8a4d944a792083d6e0ef398d79a60e19a819f476aa32644c9a9f1868694e4291")),
            CosmeticItem("test:fancy_backpack", "Походный рюкзак", "Классический объёмный рюкзак", "BACK", "Аксессуары", "UNCOMMON", true, null,
                essentialAsset("33a7b9eda32ee77e75e572208d6f82beebc0daa1a463781e60dc30a83027ee9e"),
                essentialAsset("f0552f0871eb33c2fd1fd6b66ba2d4e964e190e8c20e42122b3b2b3e373c1657")),
            CosmeticItem("test:jetpack", "Джетпак", "Реактивный ранец", "BACK", "Аксессуары", "EPIC", true, null,
                essentialAsset("a60c3be0576071d45ddf4acae0318460e9d4a1ef757dc3c8fd1575e0ebca1954"),
                essentialAsset("46d121b5cb66a42372679fa56f6874f199068f5660bc2cd2352eea9253c93f78")),
            demoCosmetic("elephant_pet", "Слонёнок", "Анимированный слонёнок на голове", "PET", "Питомцы", "EPIC",
                "c5fa9ec032e2d32b5c0d4a20a1b20cc2081afe7a7d3dd804c773a9029ce52471",
                "95f1da78e2f33b9e52faeb6c4689bdd39d16c6a94ff1218419dd08506be44bc8",
                "84a657f32a3fdfca736aefbf2992c74691681a7b751d1793e092ae21ded4ead1"),
            demoCosmetic("frog_pet", "Лягушонок", "Лягушонок с мухой на голове", "PET", "Питомцы", "LEGENDARY",
                "0cb02bfd84914ebb413baa8c58f1cd93092745955356508330ee36ded5ad662c",
                "a7a5df9d7425d26e7aabac1a57b9a80f07fd72879607c804da94a5ee780a578c",
                "37782b499c2d3ac47654ce65f747c91566d3f1a6f6dbc1b1238281a8cb0f148b"),
            demoCosmetic("bee_pet", "Пчёлка", "Летающая анимированная пчёлка", "PET", "Питомцы", "RARE",
                "2c6a7bc08f9a7f025e464e130b0b04d92afb403810ce129d401deb1cbc3639b4",
                "78da586b3b6b4974dd775cf741cce48b45fe3a8d9b79672ffed5bb5d4f307827",
                "93c646f5bd4c0033fbb84839464f8bae9d79c3a63d8471d670262de5e1d78bbc"),
            demoCosmetic("bat_pet", "Летучая мышь", "Фиолетовая летучая мышь-компаньон", "PET", "Питомцы", "EPIC",
                "9efc443b28075e0165646c04e3c9f5aa3af1bc836ff705dba03ba87672210782",
                "d2f49eb531080b2dd7d2c7c645426536491fc11e3419c7dd9cb8a46b6e4a91a4",
                "712e0b094f7809ac16357f652c8140a41e2f90b9ebe083eee3036da1ca47af21"),
            demoCosmetic("baby_chicken_pet", "Цыплёнок", "Маленький анимированный цыплёнок", "PET", "Питомцы", "UNCOMMON",
                "22da56cafce5f2084449a851537176a0907725916a62c874994ae178eae89aac",
                "3d130189139e7eea5c8e6ffc998cf7e2412e76dec18a35a02674f89f1899744e",
                "f45f8d0bab77059db031e6700c6b7f89bacc8eb37ada30b581602f3d6221b344"),
            demoCosmetic("flame_ground", "Огненная стойка", "Пламя под ногами персонажа", "GROUND_EFFECT", "Эффекты на земле", "RARE",
                "32d6c77c694e00370781fe9bd00c2ab08f108055d4edd81be8a4ab2ba0ae74e1",
                "4d5de2aa93dfff05ef052100aead609a159a31fadc48c0b379b4def79d36d4be"),
            demoCosmetic("soul_flame_ground", "Пламя душ", "Синее пламя душ под ногами", "GROUND_EFFECT", "Эффекты на земле", "EPIC",
                "8c8ca4e415d4da6e1508598e3c292f40dfd9434abd928a377921a6e1b9c1366d",
                "dfb0863ae58f4972756ddf00b59b8ee18b4d1e527e96d4a4f1571cc95711205e"),
            demoCosmetic("rgb_flame_ground", "Неоновое пламя", "Переливающаяся неоновая стойка", "GROUND_EFFECT", "Эффекты на земле", "LEGENDARY",
                "c49536dd3057c7c3a9d3f6ee4df9c9a6c44dd004404aa06bee789dbbd2958a14",
                "2cb5b1bfc5dd4b73512aad921de291ab27195ad11649693ebd876366eab8e569"),
            demoCosmetic("shield_ground", "Защитная стойка", "Энергетический защитный контур", "GROUND_EFFECT", "Эффекты на земле", "EPIC",
                "c26c3380b45c7506f9d18c328ca6d23b8524885184f8e7e4ae4d5f109c16644e",
                "441d9c6ec9528bebfe011cb511705dacbb90cf254ed54f72b74c06b456db7630"),
            demoCosmetic("glitch_ground", "Глитч-стойка", "Цифровой эффект вокруг ног", "GROUND_EFFECT", "Эффекты на земле", "LEGENDARY",
                "d1d9e1be3cab9580c29bfcfd477c16492ddbde348b2856e00115e40c6f69600a",
                "dfbb7e3a71d56db025222a07060f339a718865d8f1162cadc193c6fc8f1a1064"),
            demoCosmetic("ocean_aura", "Океанская аура", "Три рыбы плавают вокруг персонажа", "AURA", "Эффекты вокруг", "LEGENDARY",
                "bae43e192bc8f5826b78a53986baf47f068bb16acf28365a82a83a97c51d5b93",
                "23827d107979602648abed8b3d9ba7e415e47f524a4ad9940b287bfd1fca0cb5",
                "323778839099cf943bc5f5737c0d15d6ed5a66d4508417d899f029a12f0af6f9"),
            demoCosmetic("butterfly_aura", "Стая бабочек", "Бабочки кружат вокруг персонажа", "AURA", "Эффекты вокруг", "EPIC",
                "791632100a9a2b69e319fec6ae4dd601d1da12755aadf8eaf0af3dcaba0deff7",
                "23cb7c4c833018e8c9649641aedec4f039d92320b6c2b5306e6ac211bcee1576",
                "dcd73f0903a9475ac642bb17281b35e439f32443955f1dfbc3a680755f63462c"),
            demoCosmetic("heart_aura", "Сердца", "Розовые сердца вокруг персонажа", "AURA", "Эффекты вокруг", "RARE",
                "7706fab6d118cfef0da38709ca8668945f45b072479f8ec428bf1436975845ad",
                "12c38e31bb7f848073a22b570d486a1d4ed88f75d4d11040f81112a70c4aebcb",
                "5dc84dedced7ff5a66dd8ffe6666b1f10b7187b1e70285f9f5a68641ad31667c"),
            demoCosmetic("rising_souls_aura", "Восходящие души", "Мистические души вращаются вокруг игрока", "AURA", "Эффекты вокруг", "LEGENDARY",
                "1a3b9a73cceb8b36bdc5d871f711fcd24e8347de80998639e119d5c3f1969c0a",
                "304fc2f9876b28583b7a083ca4ef6d8432e355a251640a465d2ae983cc6f9ee1",
                "b4f262bf7fea5e8fc94ccf9f17a48f93c47f7cd985a615d1e28937982d2ae6b4"),
            demoCosmetic("bee_swarm_aura", "Рой пчёл", "Три пчелы летают вокруг персонажа", "AURA", "Эффекты вокруг", "EPIC",
                "314a9767f00e8d99aab0242aca02ae3da558eceea0a44975e930fd36a81ecc74",
                "4a24d53c2c015bd08376c53e949b7a26645034e2ac87f9cbf89fcf40d9221389",
                "1c5295a24b68e24d4a37a8a9b51e44469b0da4be6b109cff561283dcec06a84f"),
            demoCosmetic("burning_blade", "Горящий клинок", "Объёмный фиолетовый клинок за спиной", "BACK", "Оружие на спину", "LEGENDARY",
                "36726c0926ec786e1abeb3b3ff14cd85da48a9cd3755390b75314f5d712b0734",
                "7c161ca2e4b99626d48fb3393d1623b09966de9b1fb074a6540c4926ff0fa2df",
                "ca5769d7901e1f7e97d80b8b02ccb4f6cd6ff63bba310832174fbacb7ddbc327"),
            demoCosmetic("fallen_angel_sword", "Меч падшего ангела", "Серебряный ангельский меч", "BACK", "Оружие на спину", "EPIC",
                "f2f976b84232c042091c6ae49e15994f5c83071f8e05de8e91a470ce09de5407",
                "c70c3bf047f748d9d9c0e2f0e7ee55b635b4deea30f5a0d7a53a8bdcc9ce00de"),
            demoCosmetic("fire_sword", "Огненный меч", "Большой огненный меч за спиной", "BACK", "Оружие на спину", "LEGENDARY",
                "e96ebf34f13717e2d9f565dff04fe94157d9d5429ea69a173c222afb1d2ccc51",
                "36e38cb3f3b157e30b0479ce206b1b609b7a01f3432d4346cc1a2de6ef67e62a"),
            demoCosmetic("gothic_blade", "Готический клинок", "Массивный тёмно-фиолетовый клинок", "BACK", "Оружие на спину", "EPIC",
                "0ccb02e010d3ac0c3bf78eb41ddfb0908e4af0cc7347dba8dac2799ad74a422d",
                "3f715be0cf4309cfd00ab546bdb6b8ec881697461fe206eccc35e342bdb9a7c7"),
            demoCosmetic("hacker_sword", "Цифровой меч", "Зелёный неоновый меч", "BACK", "Оружие на спину", "RARE",
                "f65c03d0f615cd8bf81933ae5e99791af48b3376464ce3c4566a958810cd59bd",
                "c2b04049beeca3548ee410d8414fa1226e4ca49f9b5eff498aa8233b34f2070e"),
            demoCosmetic("animatronic_wings", "Аниматронные крылья", "Механические объёмные крылья", "WINGS", "Объёмные крылья",
                "LEGENDARY", "f58988ab322c292005ccbf5f18abb25eb585354d193de0aed6c1887a1b0084de",
                "f0ef096ee3743a2686e9a8127696f2da1bc74ad48a9ca381b137f9493010af4c", "2f05c623616513a0b01af5afe160e8444fd6f1aa55322a3c811484062c7e937a"),
            demoCosmetic("astral_wings", "Астральные крылья", "Космические объёмные крылья", "WINGS", "Объёмные крылья",
                "LEGENDARY", "7eb08ca21b20b8e92535211bcaa5bbb34fedbc2c7a4835121a3e7379d8302734",
                "38a968f96e9f6d90df2415ddb1cd8b809db440582726c57cff8e61eb60f468a3", "555ae6d6400687ac04e6ccf6b2805bb5a0a1ee321b6ecf15acd3f83e15840de2"),
            demoCosmetic("overlord_wings", "Крылья повелителя", "Массивные демонические крылья", "WINGS", "Объёмные крылья",
                "LEGENDARY", "452e0c46f608020c6210da5f488589a7383e408c4e3df281af88a075040fb672",
                "32a66fd603b868d74bf37eff7e48613975130989e7c31953c261eabf388e750b", "262b22976829173ea6e9687c17936bd1eafc1bbb848f541a01de50bf34971b4a"),
            demoCosmetic("gothic_wings", "Готические крылья", "Тёмные многосоставные крылья", "WINGS", "Объёмные крылья",
                "EPIC", "eb2921ce263224fa1ebc137ba993ffe2dc260e78242ac9bd2eadd52c9ead1860",
                "c71bcf8d5ed73cad121e60e86394c765c0ff186f68ce4307cccadc9b7d2ee8c6", "7ebb3c41b389b6b588a2ac990f1f9591550d03e7007eeec39c0edf55ae37f232"),
            demoCosmetic("mech_wings", "Меха-крылья", "Сложные крылья из множества механических секций", "WINGS", "Объёмные крылья",
                "LEGENDARY", "dbceee301c44ff45c6743031061f65ae815344f34b1eb6275be2d2ae3348de51",
                "0573de98de821e634da627f295534e21e6dbeea71a7ff00b7f39e4f1ed3fdcf8", "9f1552400bf0e78d7301e8da8af962d7ab0a216acaa54ec2d1867af6c1642378"))
    }

    /**
     * Sets revision first, then items. A root without either array returns early, so revision may
     * change while items keeps its old list. A non-object root throws, and the exception
     * propagates to the caller, which in each shown call site is wrapped in runCatching.
     */
    internal fun parse(json: String) {
        val root = JsonParser.parseString(json).asJsonObject
        // asString also accepts JSON numbers, so "version": 3 becomes "3".
        revision = root.optElement("revision")?.asString ?: root.optElement("version")?.asString ?: ""
        // A cosmetics array takes precedence. An items array is read only when cosmetics is
        // absent.
        val array = root.getAsJsonArray("cosmetics") ?: root.getAsJsonArray("items") ?: return
        // Each entry is parsed on its own, so one bad entry does not drop the rest. For example,
        // three entries where one is a string and one has a blank id leave a single item.
        // Duplicate ids are kept.
        items = array.mapNotNull { runCatching { parseItem(it.asJsonObject) }.getOrNull() }.filter { it.id.isNotBlank() }
    }

    /**
     * Missing fields get defaults: name falls back to id, slot to ACCESSORY (always uppercased),
     * category to "Разное", rarity to COMMON, owned to false. An exception from any field, such as
     * a non-boolean owned, makes parse drop the whole item.
     */
    private fun parseItem(item: JsonObject): CosmeticItem {
        // Only an object-valued assets member is read. An entry that is null, not an object, lacks
        // a url or fails to parse is left out, and only that entry is lost.
        val assets = item.optElement("assets")?.takeIf { it.isJsonObject }?.asJsonObject?.entrySet()
            ?.mapNotNull { runCatching { parseAssetEntry(it.key, it.value) }.getOrNull() }
            ?.toMap().orEmpty()
        // Arguments are positional, so their order must match CosmeticItem's parameters exactly.
        // Swapping two String or asset arguments would still compile.
        return CosmeticItem(
            item.optElement("id")?.asString.orEmpty(), item.optElement("name")?.asString ?: item.optElement("id")?.asString.orEmpty(),
            item.optElement("description")?.asString.orEmpty(), (item.optElement("slot")?.asString ?: "ACCESSORY").uppercase(),
            item.optElement("category")?.asString ?: "Разное", item.optElement("rarity")?.asString ?: "COMMON", item.optElement("owned")?.asBoolean ?: false,
            item.assetOf("thumbnail"), item.assetOf("geometry"), item.assetOf("texture"), item.assetOf("animations"),
            item.optElement("sourceId")?.asString ?: item.optElement("id")?.asString?.substringAfter(':')?.uppercase().orEmpty(),
            item.assetOf("settings"), item.assetOf("emissive"), assets, item.optElement("properties")?.toString() ?: "[]")
    }

    /**
     * Returns null for a non-object value or a missing url. The checksum may come from sha256 or
     * checksum and is otherwise empty; size defaults to 0.
     */
    private fun parseAssetEntry(key: String, value: JsonElement): Pair<String, CosmeticAsset>? {
        if (value.isJsonNull || !value.isJsonObject) return null
        val entry = value.asJsonObject
        val url = entry.optElement("url")?.asString ?: return null
        val sha256 = entry.optElement("sha256")?.asString ?: entry.optElement("checksum")?.asString.orEmpty()
        // A non-numeric size makes asLong throw. The runCatching in parseItem then drops just this
        // entry.
        val size = entry.optElement("size")?.asLong ?: 0L
        return key to CosmeticAsset(url, sha256, size)
    }

    /**
     * Looks for the named field at the item's top level first, then inside its assets object. A
     * plain string is taken as the URL alone. An object needs a url, and any other JSON type gives
     * null.
     */
    private fun JsonObject.assetOf(name: String): CosmeticAsset? {
        val value = optElement(name) ?: optElement("assets")?.takeIf { it.isJsonObject }?.asJsonObject?.optElement(name) ?: return null
        if (value.isJsonPrimitive) return CosmeticAsset(value.asString)
        if (!value.isJsonObject) return null
        val asset = value.asJsonObject
        val url = asset.optElement("url")?.asString ?: return null
        // Only the sha256 key is read here, not checksum. An invalid size throws out of parseItem
        // and loses the whole item, unlike an invalid size in the assets map.
        return CosmeticAsset(url, asset.optElement("sha256")?.asString.orEmpty(), asset.optElement("size")?.asLong ?: 0L)
    }

    /**
     * An explicit JSON null counts as missing, so "name": null takes the same fallbacks as an
     * absent name.
     */
    private fun JsonObject.optElement(name: String): JsonElement? = get(name)?.takeIf { !it.isJsonNull }

    /**
     * The hash is both the last URL segment and the expected sha256, so cachedAsset names the file
     * by this hash, not by a hash of the URL.
     */
    private fun essentialAsset(hash: String) = CosmeticAsset("https://cdn.essential.gg/assets/$hash", hash)

    private fun demoCosmetic(
        id: String, name: String, description: String, slot: String, category: String, rarity: String,
        geometry: String, texture: String, animation: String? = null,
    ) = CosmeticItem(
        "test:$id", name, description, slot, category, rarity, true, null,
        essentialAsset(geometry), essentialAsset(texture),
        animation?.let(::essentialAsset),
    )

    /**
     * Produces 64 lowercase hex characters. Formatting a negative Byte with %02x yields its
     * two-digit unsigned form, so the output always matches the 64-digit pattern cachedAsset
     * accepts.
     */
    internal fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    /**
     * Reads the settings file on each call, without caching. A missing, unreadable or malformed
     * file leaves the properties empty, and the built-in default is returned.
     */
    internal fun manifestUrl(): String {
        val props = Properties()
        runCatching { if (Files.isRegularFile(settingsFile)) Files.newInputStream(settingsFile).use(props::load) }
        // The default applies only when the manifestUrl key is absent. An empty value in the file
        // is returned as it is.
        return props.getProperty("manifestUrl", "https://cdn.catalog-host.example/cosmetics/v1/manifest.json")
    }
}
