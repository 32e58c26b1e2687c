package net.valdator.hud.client.compat

import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_310
import net.minecraft.class_437
import org.slf4j.LoggerFactory

/**
 * Thin, version-tolerant bridge to Flashback's developer API. Flashback's classes are
 * resolved reflectively so ValdaTorHUD loads unmodified whether or not Flashback is
 * installed, and a changed class, method or signature degrades to a logged failure rather
 * than a crash.
 *
 * [recordingState] reads Flashback's own live state, keyed on [installed] so the vanilla
 * path never touches its API class.
 */
object FlashbackIntegration {

    private val logger = LoggerFactory.getLogger("ValdaTorHUD/Flashback")

    enum class RecordingState { UNAVAILABLE, REPLAY, IDLE, RECORDING, PAUSED }

    val installed: Boolean
        get() = FabricLoader.getInstance().isModLoaded("flashback")

    /**
     * Returns null without touching Class.forName when Flashback is not loaded, so the vanilla
     * path never resolves any Flashback class.
     */
    private fun apiClass(): Class<*>? = if (!installed) null else runCatching {
        Class.forName("com.moulberry.flashback.Flashback")
    }.onFailure { logger.warn("Flashback is installed but its API class could not be loaded", it) }.getOrNull()

    /** Live recording state; [RecordingState.UNAVAILABLE] when Flashback is absent. */
    fun recordingState(): RecordingState {
        val api = apiClass() ?: return RecordingState.UNAVAILABLE
        return runCatching {
            // Replay is checked first: while a replay is open the recorder field is not consulted
            // at all.
            if (api.getMethod("isInReplay").invoke(null) as Boolean) return@runCatching RecordingState.REPLAY
            // A null static RECORDER means no recording is in progress, which reads as IDLE rather
            // than a failure.
            val recorder = api.getField("RECORDER")[null]
                ?: return@runCatching RecordingState.IDLE
            // isPaused is looked up on the recorder's runtime class, since its declared type is
            // not known here.
            val paused = recorder.javaClass.getMethod("isPaused").invoke(recorder) as Boolean
            if (paused) RecordingState.PAUSED else RecordingState.RECORDING
        }.onFailure { logger.warn("Could not read Flashback recording state", it) }
            .getOrDefault(RecordingState.UNAVAILABLE)
    }

    /** Opens Flashback's replay browser programmatically. Returns true on success. */
    fun openReplays(parent: class_437): Boolean = runCatching {
        // Checked inside runCatching so the early return yields false without logging an error.
        if (!installed) return false
        val screenClass = Class.forName(
            "com.moulberry.flashback.screen.select_replay.SelectReplayScreen"
        )
        // The screen needs the parent screen as its only constructor argument; a changed signature
        // lands in onFailure and returns false.
        val screen = screenClass.getConstructor(class_437::class.java).newInstance(parent) as class_437
        class_310.method_1551().method_1507(screen)
        true
    }.onFailure { logger.error("Could not open Flashback replay browser", it) }.getOrDefault(false)

    fun startRecording(): Boolean = invoke("startRecordingReplay")

    fun finishRecording(): Boolean = invoke("finishRecordingReplay")

    /**
     * Pause and resume share one Flashback method, told apart by the boolean argument.
     */
    fun pauseRecording(): Boolean = invoke("pauseRecordingReplay", true)

    fun resumeRecording(): Boolean = invoke("pauseRecordingReplay", false)

    fun cancelRecording(): Boolean = invoke("cancelRecordingReplay")

    private fun invoke(name: String): Boolean = runCatching {
        val api = apiClass() ?: return false
        api.getMethod(name).invoke(null)
        true
    }.onFailure { logger.error("Flashback action $name failed", it) }.getOrDefault(false)

    private fun invoke(name: String, value: Boolean): Boolean = runCatching {
        val api = apiClass() ?: return false
        // The primitive boolean type is required for lookup; the boxed Boolean class would not
        // match the signature.
        api.getMethod(name, java.lang.Boolean.TYPE).invoke(null, value)
        true
    }.onFailure { logger.error("Flashback action $name failed", it) }.getOrDefault(false)
}
