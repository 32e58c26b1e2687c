/*
 * Draws the title screen in Compose and, once the server column has composed, pings each server
 * for its status. compose reads the news list and selectedNewsPage. Together they pick the
 * carousel card and the image that crossfades in the background. The carousel timer and the dots
 * write selectedNewsPage back, so one change redraws both. Each probe runs on a shared two-thread
 * daemon pool and speaks the status handshake over a socket. Its result is posted into the
 * presence map through class_310.method_1551().execute, where ServerCard reads it. Clicking a
 * server card calls connect. Clicking a news card passes the item's url to
 * class_156.method_668().method_670.
 */
package net.valdator.hud.client.menu

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.charset.StandardCharsets
import java.util.concurrent.Executors
import kotlinx.coroutines.delay
import net.minecraft.class_156
import net.minecraft.class_310
import net.minecraft.class_412
import net.minecraft.class_639
import net.minecraft.class_642
import net.valdator.hud.client.compose.CubeComposeScreen
import net.valdator.hud.client.ui.fitDensity
import org.jetbrains.skia.Image as SkiaImage

/**
 * The mod's title screen: the logo and the two servers with their presence on the left, the news
 * carousel on the right; the news card on show also sets the background image. Opened by
 * CubeTitleBootstrapScreen after its splash.
 */
class CubeTitleScreen : CubeComposeScreen() {
    /** Index into the news list of the card on show; the carousel and the dots move it. */
    var selectedNewsPage by mutableStateOf(0)

    /**
     * The cards, the probes and the presence keys all follow the list that
     * ServerOrderPreference.order returns. Each server's address is both its presence key and its
     * connect target.
     */
    private val servers = ServerOrderPreference.order(
        listOf(
            CubeServer("РУБИН", "Cobblemon 1.21.1", "play.blockhub.example", MenuColors.ruby),
            CubeServer("САПФИР", "Cobblemon 1.21.1", "play1.blockhub.example", MenuColors.sapphire),
        )
    )

    /** Keyed by address; a server with no entry has not answered yet. */
    private val presence = mutableStateMapOf<String, CubeServerPresence>()
    /**
     * Guards beginServerProbes, which ServerColumn calls after every composition. It is an
     * instance field, so each new screen instance probes again.
     */
    private var probesStarted = false

    /**
     * Scales the fixed 960×540 design layout to fit the framebuffer.
     */
    override fun sceneDensity(baseDensity: Float, framebufferWidth: Int, framebufferHeight: Int): Float =
        fitDensity(baseDensity, framebufferWidth, framebufferHeight, 960f, 540f, 24f)

    /**
     * Escape cannot leave the title screen.
     */
    override fun method_25422(): Boolean = false

    /**
     * Pings each server once per screen on a background thread; each answer lands in [presence] on
     * the client thread.
     */
    fun beginServerProbes() {
        // The flag is set before the loop, so a repeat call from the next SideEffect returns at
        // once, even while probes are still running.
        if (probesStarted) return
        probesStarted = true
        for (server in servers) {
            // Each server gets its own task, so with two pool threads both pings run at once. A
            // probe can block for up to 3 s on the connect and 3 s on each read.
            probeExecutor.execute {
                val result = probe(server.address)
                // The pool thread does not write the snapshot map itself. The write is handed to
                // this executor, so the map only changes there.
                class_310.method_1551().execute { presence[server.address] = result }
            }
        }
    }

    @Composable
    override fun compose() {
        // Only preloads news; NewsRepository fetches at most once per run.
        LaunchedEffect(Unit) { NewsRepository.preload() }
        // items is read during composition, so any change to the list recomposes this screen.
        val news = NewsRepository.items
        // getOrNull gives null while the list is empty or the page is past its end. The background
        // then shows the plain panel.
        val shown = news.getOrNull(selectedNewsPage)
        // Reading .value subscribes to that URL's image state, so the background recomposes when
        // the download lands. Until then it is null.
        val image = shown?.let { NewsTextureRepository.imageFor(it.imageUrl).value }
        TitleBackground(image) {
            Row(Modifier.fillMaxSize().padding(36.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.width(320.dp)) {
                    CroppedLogo()
                    Spacer(Modifier.height(22.dp))
                    ServerColumn()
                }
                // The weighted spacer takes all free width. It pushes the 400 dp news column to
                // the right edge, with the 320 dp server column on the left.
                Spacer(Modifier.weight(1f))
                NewsCarousel(news)
            }
        }
    }

    @Composable
    private fun ServerColumn() {
        // SideEffect runs after every successful composition of this column, so probes start only
        // once the column has actually been composed. probesStarted turns the repeat calls into
        // no-ops.
        SideEffect(::beginServerProbes)
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("Серверы", color = MenuColors.muted, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            for (server in servers) {
                // A server with no presence entry yet is drawn with a default
                // CubeServerPresence(). The card's label then follows that default's reachable
                // value.
                ServerCard(server, presence[server.address] ?: CubeServerPresence()) { connect(server) }
            }
        }
    }

    @Composable
    private fun ServerCard(server: CubeServer, state: CubeServerPresence, onClick: () -> Unit) {
        // One interaction source feeds both the hover state and clickable. With indication = null
        // there is no ripple, so the border and background change are the only feedback.
        val interaction = remember { MutableInteractionSource() }
        val hovered by interaction.collectIsHoveredAsState()
        val shape = RoundedCornerShape(10.dp)
        Row(
            Modifier
                .fillMaxWidth()
                .height(58.dp)
                .clip(shape)
                .background(if (hovered) MenuColors.cardHover else MenuColors.card, shape)
                .border(if (hovered) 2.dp else 1.dp, if (hovered) server.accent else MenuColors.border, shape)
                .clickable(interaction, indication = null, onClick = onClick),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The width is fixed first, so fillMaxSize only stretches this 6 dp accent stripe to
            // the row's 58 dp height.
            Box(Modifier.width(6.dp).fillMaxSize().background(server.accent))
            Column(Modifier.weight(1f).padding(horizontal = 14.dp)) {
                Text(server.title, color = MenuColors.text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Text(server.subtitle, color = MenuColors.muted, fontSize = 10.sp)
            }
            // No answer yet, unreachable, or reachable with the online count.
            val (label, color) = when (state.reachable) {
                null -> "Проверка…" to MenuColors.muted
                false -> "Недоступен" to MenuColors.offline
                // players is the value probe read from players.online. It is 0 when the status
                // JSON had no such field.
                true -> "Онлайн: ${state.players}" to MenuColors.online
            }
            Box(Modifier.size(8.dp).clip(CircleShape).background(color))
            Text(label, color = color, fontSize = 10.sp, modifier = Modifier.padding(start = 6.dp, end = 14.dp))
        }
    }

    @Composable
    private fun NewsCarousel(news: SnapshotStateList<NewsItem>) {
        // Через 30 секунд переключает карусель на следующую новость. With zero or one item there is
        // nothing to rotate, and this check also keeps the modulo below from dividing by zero.
        LaunchedEffect(selectedNewsPage, news.size) {
            // The key includes the page, so clicking a dot also restarts the 30 s wait. When the
            // list shrinks, a page past the end is first pulled back to the last item.
            if (news.isNotEmpty() && selectedNewsPage >= news.size) selectedNewsPage = news.size - 1
            if (news.size > 1) {
                delay(30_000L)
                // Example: with 3 items, page 2 becomes (2 + 1) % 3 = 0, wrapping to the first
                // card. The new page relaunches this effect and starts the next wait.
                selectedNewsPage = (selectedNewsPage + 1) % news.size
            }
        }
        Column(Modifier.width(400.dp)) {
            Text("Новости", color = MenuColors.muted, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(10.dp))
            when {
                // While nothing is cached, NewsRepository.loading chooses between the loading text
                // and the no-news text.
                news.isEmpty() -> Text(
                    if (NewsRepository.loading) "Загрузка новостей…" else "Новостей пока нет",
                    color = MenuColors.muted,
                    fontSize = 11.sp,
                )
                else -> {
                    // The list can shrink when fresh news replaces the cache, so the page is clamped.
                    val item = news[selectedNewsPage.coerceIn(0, news.size - 1)]
                    // The handler captures this item, so a click acts on the card on show at that
                    // moment.
                    NewsCard(item) { class_156.method_668().method_670(item.url) }
                    Spacer(Modifier.height(10.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Draws one dot per item; a click jumps straight to that index. Each dot
                        // is compared with the unclamped page, so no dot is active until the
                        // effect above clamps an out-of-range page.
                        news.indices.forEach { index ->
                            val active = index == selectedNewsPage
                            Box(
                                Modifier
                                    .size(if (active) 22.dp else 8.dp, 8.dp)
                                    .clip(CircleShape)
                                    .background(if (active) MenuColors.brand else MenuColors.border)
                                    .clickable { selectedNewsPage = index }
                            )
                        }
                    }
                }
            }
        }
    }

    @Composable
    private fun NewsCard(item: NewsItem, onClick: () -> Unit) {
        val interaction = remember { MutableInteractionSource() }
        val hovered by interaction.collectIsHoveredAsState()
        val shape = RoundedCornerShape(12.dp)
        // Reads the same per-URL image state as the background, so card and background show the
        // picture together. The fixed 200 dp box keeps the card height steady while the image is
        // still null.
        val image = NewsTextureRepository.imageFor(item.imageUrl).value
        Column(
            Modifier
                .fillMaxWidth()
                .clip(shape)
                .background(if (hovered) MenuColors.cardHover else MenuColors.card, shape)
                .border(if (hovered) 2.dp else 1.dp, if (hovered) MenuColors.brand else MenuColors.border, shape)
                .clickable(interaction, indication = null, onClick = onClick)
        ) {
            Box(Modifier.fillMaxWidth().height(200.dp).background(MenuColors.panel)) {
                if (image != null) {
                    Image(image, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                }
            }
            Column(Modifier.padding(14.dp)) {
                // Date and description are dropped when empty. The title always shows, cut to two
                // lines with an ellipsis.
                if (item.date.isNotEmpty()) Text(item.date, color = MenuColors.brand, fontSize = 10.sp)
                Text(item.title, color = MenuColors.text, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                if (item.description.isNotEmpty()) {
                    Spacer(Modifier.height(4.dp))
                    Text(item.description, color = MenuColors.muted, fontSize = 11.sp, maxLines = 3, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }

    /** Connects through the game's connect screen, as its server list does. */
    private fun connect(server: CubeServer) {
        // The same address string is both parsed for the connection and stored in the class_642
        // entry beside the card's title.
        class_412.method_36877(
            this,
            class_310.method_1551(),
            class_639.method_2950(server.address),
            class_642(server.title, server.address, class_642.class_8678.field_45611),
            false,
            null,
        )
    }

    private companion object {
        private const val PORT = 25565
        /** The game's network protocol number for 1.21.1. */
        private const val PROTOCOL = 767

        /**
         * One pool is shared by every CubeTitleScreen instance. Its daemon threads do not keep the
         * process alive on exit.
         */
        private val probeExecutor = Executors.newFixedThreadPool(2) { task ->
            Thread(task, "ValdaTorHUD-Server-Probe").apply { isDaemon = true }
        }

        /**
         * The game's server-list status ping: handshake (next state 1), status request, then the
         * status JSON, whose players.online is the count. Any failure reads as unreachable.
         */
        fun probe(address: String): CubeServerPresence = runCatching {
            // use closes the socket on every path. The outer runCatching turns a refused connect,
            // a timeout, a wrong packet id or bad JSON into the unreachable result.
            Socket().use { socket ->
                socket.connect(InetSocketAddress(address, PORT), 3_000)
                // The connect timeout does not cover reads. This read timeout bounds each blocking
                // read below, so a silent server fails after 3 s instead of holding a pool thread.
                socket.soTimeout = 3_000
                val out = DataOutputStream(socket.getOutputStream())
                // Handshake body, in order: packet id 0, the protocol number, the host as a
                // VarInt-length UTF-8 string, the port as two bytes, then next state 1.
                out.write(packet {
                    writeVarInt(0)
                    writeVarInt(PROTOCOL)
                    val host = address.toByteArray(StandardCharsets.UTF_8)
                    writeVarInt(host.size)
                    write(host)
                    writeShort(PORT)
                    writeVarInt(1)
                })
                // The status request is an empty packet whose only content is id 0.
                out.write(packet { writeVarInt(0) })
                out.flush()
                val input = DataInputStream(socket.getInputStream())
                // Reads and drops the response's length prefix. The packet id must then be 0, and
                // the JSON string's own VarInt length sizes the buffer that readFully fills.
                input.readVarInt()
                check(input.readVarInt() == 0) { "not a status response" }
                val json = ByteArray(input.readVarInt()).also(input::readFully).toString(StandardCharsets.UTF_8)
                val players = JsonParser.parseString(json).asJsonObject.getAsJsonObject("players")
                // A missing players object or online field still counts as reachable, with 0
                // players.
                CubeServerPresence(true, players?.get("online")?.asInt ?: 0)
            }
        }.getOrElse { CubeServerPresence(false) }

        /** A packet with its VarInt length in front. */
        private fun packet(body: DataOutputStream.() -> Unit): ByteArray {
            // The body goes to its own buffer first because its length has to be written before
            // it. Example: a body holding the single byte 0x00 comes out as 0x01 0x00.
            val bytes = ByteArrayOutputStream().also { DataOutputStream(it).body() }.toByteArray()
            return ByteArrayOutputStream().also { DataOutputStream(it).run { writeVarInt(bytes.size); write(bytes) } }.toByteArray()
        }

        private fun DataOutputStream.writeVarInt(value: Int) {
            var rest = value
            // Writes seven bits per byte, lowest group first, setting 0x80 while more groups
            // follow. ushr shifts in zeros, so a negative value ends after five bytes. Example:
            // 300 writes 0xAC, then 0x02.
            while (rest and 0x7F.inv() != 0) {
                writeByte(rest and 0x7F or 0x80)
                rest = rest ushr 7
            }
            writeByte(rest)
        }

        private fun DataInputStream.readVarInt(): Int {
            var value = 0
            // Shifts 0, 7, 14, 21 and 28 allow five bytes, enough for 32 bits. Example: 0xAC 0x02
            // reads back as 0x2C or (2 shl 7) = 300. A longer run throws, and probe reports that
            // as unreachable.
            for (shift in 0 until 35 step 7) {
                val b = readUnsignedByte()
                value = value or (b and 0x7F shl shift)
                if (b and 0x80 == 0) return value
            }
            error("VarInt too long")
        }
    }
}

/**
 * A 169 dp tall image in a clipped 78 dp box, centred and nudged up 2 dp, shows only a middle band
 * of the logo. Changing either height changes which part is cut away.
 */
@Composable
private fun CroppedLogo() {
    Box(
        modifier = Modifier
            .width(300.dp)
            .height(78.dp)
            .clip(RoundedCornerShape(2.dp)),
        contentAlignment = Alignment.Center
    ) {
        Image(
            bitmap = titleLogo,
            contentDescription = "ValdaTor",
            contentScale = ContentScale.FillWidth,
            modifier = Modifier
                .width(300.dp)
                .height(169.dp)
                .offset(y = (-2).dp)
        )
    }
}

/**
 * Layers from bottom to top: the news image or a plain panel, a horizontal dark gradient, a
 * vertical dark gradient, then the content. The gradients keep text readable over any picture.
 */
@Composable
private fun TitleBackground(
    newsImage: ImageBitmap?,
    content: @Composable () -> Unit
) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Animates over 500 ms whenever a different target is passed in, including switches to and
        // from null. Each state draws either the cropped image or the panel.
        Crossfade(
            targetState = newsImage,
            animationSpec = tween(500),
            label = "news-background"
        ) { image ->
            if (image != null) {
                Image(
                    bitmap = image,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    alignment = Alignment.TopStart
                )
            } else {
                Box(Modifier.fillMaxSize().background(MenuColors.panel))
            }
        }
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(
                        listOf(
                            Color(8, 9, 13, 230),
                            Color(10, 11, 16, 178),
                            Color(9, 9, 16, 217)
                        )
                    )
                )
        )
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color(0, 0, 0, 102),
                            Color.Transparent,
                            Color(0, 0, 0, 181)
                        )
                    )
                )
        )
        content()
    }
}

/**
 * The !! throws if the path is missing from the classpath. Otherwise the stream is read whole,
 * decoded with Skia and closed by use.
 */
private fun resourceBitmap(path: String): ImageBitmap =
    CubeTitleScreen::class.java.getResourceAsStream(path)!!
        .use { SkiaImage.makeFromEncoded(it.readBytes()).toComposeImageBitmap() }

/**
 * lazy defers decoding to the first CroppedLogo composition, then keeps that one bitmap for the
 * rest of the process.
 */
private val titleLogo by lazy { resourceBitmap("/assets/cubenethud/logo.png") }
