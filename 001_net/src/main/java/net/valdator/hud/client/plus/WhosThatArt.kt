/*
 * Supplies the Who's That minigame with a still image, a jingle and a timed frame sequence, all
 * exposed as Compose state. preload decodes the still once on a daemon thread. play records an
 * owner token and a start time, then reuses or spawns one worker thread that loads every frame on
 * first use and republishes frame as the timeline advances. stop halts playback only for the most
 * recent play token, and the mute flag is read from and written to a config file.
 */
package net.valdator.hud.client.plus

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import java.nio.file.Files
import java.nio.file.Path
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_1109
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_3414
import org.jetbrains.skia.Image

/**
 * "Who's That" minigame art: a still image plus a 91-frame video decoded from
 * bundled JPEGs at 20 fps. The 29 intro frames play once, then the 62-frame
 * loop section ping-pongs for as long as playback is active. Frames are
 * decoded on a background worker thread while playing.
 */
object WhosThatArt {
    /**
     * Still image, set by the preload thread and null until that decode succeeds.
     */
    var bitmap by mutableStateOf<ImageBitmap?>(null)
        private set
    /**
     * Set on the first preload call so later calls return at once.
     */
    @Volatile private var started = false

    /** The current video frame decoded from JPEG; null until the first frame is shown. */
    var frame: ImageBitmap? by mutableStateOf(null)
        private set

    @Volatile private var playing = false
    @Volatile private var startedAt = 0L
    /**
     * Holds either all 91 encoded frames or none, so frameAt indices are always in range once it
     * is non-empty.
     */
    @Volatile private var frames: List<ByteArray> = emptyList()
    @Volatile private var owner: String = ""
    /**
     * Only play reads or assigns this, and it does not create a second thread while one is alive.
     */
    private var worker: Thread? = null
    // Jingle mute, persisted locally in the config dir; defaults to sound on.
    var muted by mutableStateOf(false)
        private set

    private val settingsFile: Path get() =
        FabricLoader.getInstance().configDir.resolve("cubenethud-minigames.txt")

    private const val INTRO = 29
    private const val LOOP = 62
    private const val FPS = 20

    fun toggleMute() {
        muted = !muted
        // A failed write is ignored, so the toggle still applies for this session.
        runCatching { Files.writeString(settingsFile, if (muted) "muted" else "sound") }
    }

    init {
        // Load persisted mute before any jingle can fire.
        runCatching { muted = Files.readString(settingsFile).trim() == "muted" }
    }

    /** Plays the bundled whos_that sound unless muted. */
    fun jingle() {
        if (muted) return
        // Any failure while building or playing the sound is swallowed.
        runCatching {
            class_310.method_1551().method_1483().method_4873(
                class_1109.method_4757(
                    class_3414.method_47908(class_2960.method_60655("cubenethud", "whos_that")), 1f, 1f))
        }
    }

    fun preload() {
        if (started) return
        started = true
        Thread {
            runCatching {
                WhosThatArt::class.java.getResourceAsStream(
                    "/assets/cubenethud/minigames/whos_that.png")?.use {
                    bitmap = Image.makeFromEncoded(it.readBytes()).toComposeImageBitmap()
                }
            }
        }.apply { isDaemon = true; name = "ValdaTorHUD-whos-that"; start() }
    }

    /**
     * Video frame index at [ms] on the 20-fps intro+loop timeline. The 29-frame
     * intro plays once; from frame 29 the 62-frame section ping-pongs forever
     * (triangle wave).
     */
    private fun frameAt(ms: Long): Int {
        // Example: 5000 ms gives f = 100 and l = 71, which reflects to 122 − 71 = 51, so frame 80;
        // index 90 is reached only at l = 61.
        val f = (ms * FPS / 1000).toInt()
        if (f < INTRO) return f
        val span = 2 * (LOOP - 1)
        val l = (f - INTRO) % span
        return INTRO + if (l < LOOP) l else span - l
    }

    /** Start/ensure the video loop; frames play only until [stop]. */
    fun play(token: String) {
        // Taking ownership here means a stop from an earlier caller no longer ends this playback.
        owner = token
        preload()
        startedAt = System.currentTimeMillis()
        playing = true
        // An already running worker simply picks up the new start time, so the timeline restarts
        // from frame 0.
        if (worker?.isAlive == true) return
        val t = Thread {
            var shown = -1
            while (true) {
                try {
                    // Resetting shown makes the first frame after a resume decode again, even if
                    // its index matches the one shown last.
                    if (!playing) { Thread.sleep(60); shown = -1; continue }
                    if (frames.isEmpty()) {
                        val base = "/assets/cubenethud/minigames/whos_that_video/"
                        val all = ArrayList<ByteArray>()
                        val names = (0 until INTRO).map { "i%03d.jpg".format(it) } +
                            (0 until LOOP).map { "l%03d.jpg".format(it) }
                        for (n in names) {
                            val b = WhosThatArt::class.java
                                .getResourceAsStream(base + n)?.use { it.readBytes() } ?: break
                            all.add(b)
                        }
                        // All-or-nothing: a missing frame empties the list, and the next play
                        // retries the load.
                        frames = if (all.size == INTRO + LOOP) all else emptyList()
                        if (frames.isEmpty()) { playing = false; continue }
                    }
                    val i = frameAt(System.currentTimeMillis() - startedAt)
                    // Decoding happens only when the index changes, about every 50 ms at 20 fps.
                    if (i != shown) {
                        frame = Image.makeFromEncoded(frames[i]).toComposeImageBitmap()
                        shown = i
                    }
                    // Polling every 12 ms keeps frame changes within a fraction of the 50 ms frame
                    // period.
                    Thread.sleep(12)
                } catch (ie: InterruptedException) {
                    break
                } catch (_: Throwable) {
                    // Other errors stop playback, but the thread keeps polling and a later play
                    // resumes it.
                    playing = false
                }
            }
        }
        t.isDaemon = true
        t.name = "ValdaTorHUD-whos-that-video"
        t.start()
        worker = t
    }

    /** Stops playback if [token] still owns it. */
    fun stop(token: String) {
        if (owner == token) playing = false
    }
}
