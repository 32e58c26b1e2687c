/*
 * The guild boss event as the "screen" packet describes it, and the holder that GuildBossHud
 * fills and GuildBossTab reads. A new snapshot opens the boss screen unless it is already open;
 * request asks the server for a fresh "screen" packet through the boss chat command.
 */
package net.valdator.hud.client.plus

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import net.minecraft.class_310

/** One row of the event's top list. */
class GuildBossTop(val name: String, val kills: Int)

/**
 * left is in seconds, counted from receivedAt (ms); x, y and z are null when the server sent no
 * coordinates; hp is a fraction of hpMax.
 */
class GuildBossInfo(
    val phase: String,
    val left: Long,
    val needGuilds: Int,
    val needPlayers: Int,
    val zone: Int,
    val gatherMinutes: Int,
    val fightMinutes: Int,
    val level: Int,
    val inGuild: Boolean,
    val boss: String,
    val x: Int?,
    val y: Int?,
    val z: Int?,
    val top: List<GuildBossTop>,
    val receivedAt: Long,
    val hp: Double,
    val hpMax: Long,
)

object GuildBossInfoState {
    private var current: GuildBossInfo? by mutableStateOf(null)

    var info: GuildBossInfo?
        get() = current
        set(value) {
            current = value
            val mc = class_310.method_1551()
            if (value != null && mc.field_1755 !is GuildBossScreen) mc.method_1507(GuildBossScreen())
        }

    /** The server answers with a "screen" packet on the guild boss channel. */
    fun request() {
        class_310.method_1551().method_1562()?.method_45730("guildboss info")
    }
}
