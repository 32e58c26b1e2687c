/*
 * Keeps the local player's eight-slot emote wheel, stored per player UUID in a JSON config file,
 * and tracks the one emote playback each player is running. playSlot starts a playback locally
 * through begin and sends play_emote; accept applies emote_started and emote_stopped messages;
 * finished and tick end playbacks, with stopLocal sending stop_emote. begin and end share
 * forcedPerspective and forcedPerspectivePlaybackId, so a view switched at the start of a playback
 * is restored only when that same playback ends. The config is read once when the object is first
 * used and written after each slot change.
 */
package net.valdator.hud.client.cosmetics

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import net.valdator.hud.client.network.CosmeticsPayload
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_310
import net.minecraft.class_5498

object EmoteWheelState {
	const val SLOT_COUNT: Int = 8
	/**
	 * tick ignores movement and action flags during the first 800 ms of a local playback.
	 */
	private const val MOVEMENT_GRACE_MS: Long = 800L
	/**
	 * Compared with a squared distance, so the threshold is a movement of 0.3 (0.3 × 0.3 = 0.09).
	 */
	private const val MOVEMENT_EPSILON_SQUARED: Double = 0.09

	/**
	 * startedAtNanos gives finished and tick the age of the playback.
	 */
	data class Active(
		val cosmeticId: String,
		val playbackId: String,
		val startedAtNanos: Long = System.nanoTime()
	)

	/**
	 * Lists read from disk may have any length, so every access calls normalize first.
	 */
	private data class Config(
		val version: Int = 1,
		val players: MutableMap<String, MutableList<String?>> = linkedMapOf()
	)

	private val gson: Gson = GsonBuilder().setPrettyPrinting().create()
	private val configFile = FabricLoader.getInstance().configDir.resolve("cubenethud-client").resolve("emote-wheel.json")
	/**
	 * Holds at most one playback per player; a later begin replaces the earlier one.
	 */
	private val active = ConcurrentHashMap<UUID, Active>()
	private var config: Config = loadConfig()

	/**
	 * Non-null only while this object has changed the view; it holds the mode to put back.
	 */
	private var forcedPerspective: class_5498? = null
	private var forcedPerspectivePlaybackId: String? = null
	/**
	 * Recorded by begin for the local player only; tick measures movement from here.
	 */
	private var localStartX = 0.0
	private var localStartY = 0.0
	private var localStartZ = 0.0

	/**
	 * Returns a copy of eight entries. With no local player it returns eight nulls and leaves the
	 * config untouched.
	 */
	fun slots(): List<String?> {
		val player = playerKey() ?: return MutableList(SLOT_COUNT) { null }
		val slots = config.players.getOrPut(player) { MutableList(SLOT_COUNT) { null } }
		normalize(slots)
		return slots.toList()
	}

	/**
	 * Returns -1 when the emote is in no slot.
	 */
	fun slotOf(cosmeticId: String): Int = slots().indexOf(cosmeticId)

	/**
	 * Clears any other slot holding the id first, so an emote sits in at most one slot. For
	 * example, assigning an emote from slot 2 to slot 5 leaves slot 2 null.
	 */
	fun assign(index: Int, cosmeticId: String) {
		if (index !in 0 until SLOT_COUNT || !isOwnedEmote(cosmeticId)) return
		val player = playerKey() ?: return
		val slots = config.players.getOrPut(player) { MutableList(SLOT_COUNT) { null } }
		normalize(slots)
		for (i in slots.indices) if (slots[i] == cosmeticId) slots[i] = null
		slots[index] = cosmeticId
		saveConfig()
	}

	fun clearSlot(index: Int) {
		if (index !in 0 until SLOT_COUNT) return
		val player = playerKey() ?: return
		val slots = config.players.getOrPut(player) { MutableList(SLOT_COUNT) { null } }
		normalize(slots)
		slots[index] = null
		saveConfig()
	}

	/**
	 * Saves only when at least one slot was cleared.
	 */
	fun sanitize() {
		val player = playerKey() ?: return
		val slots = config.players.getOrPut(player) { MutableList(SLOT_COUNT) { null } }
		normalize(slots)
		var changed = false
		for (i in slots.indices) {
			val id = slots[i]
			if (id != null && !isOwnedEmote(id)) {
				slots[i] = null
				changed = true
			}
		}
		if (changed) saveConfig()
	}

	fun active(player: UUID): Active? = active[player]

	fun activeToken(player: UUID): String = active[player]?.playbackId.orEmpty()

	/**
	 * The local begin runs before the send, so playback starts even when the channel cannot send.
	 * The random playbackId ties later stop messages to this playback.
	 */
	fun playSlot(index: Int) {
		val id = slots().getOrNull(index) ?: return
		if (!isOwnedEmote(id)) {
			clearSlot(index)
			return
		}
		val local = class_310.method_1551().field_1724 ?: return
		val playbackId = UUID.randomUUID().toString()
		val json = JsonObject().apply {
			addProperty("cosmeticId", id)
			addProperty("playbackId", playbackId)
		}
		begin(local.method_5667(), id, playbackId)
		if (ClientPlayNetworking.canSend(CosmeticsPayload.ID)) ClientPlayNetworking.send(CosmeticsPayload("play_emote", gson.toJson(json)))
	}

	fun stopLocal(reason: String) {
		val local = class_310.method_1551().field_1724 ?: return
		val current = active[local.method_5667()] ?: return
		end(local.method_5667(), current.playbackId)
		if (ClientPlayNetworking.canSend(CosmeticsPayload.ID)) {
			val json = JsonObject().apply {
				addProperty("playbackId", current.playbackId)
				addProperty("reason", reason.take(32))
			}
			ClientPlayNetworking.send(CosmeticsPayload("stop_emote", gson.toJson(json)))
		}
	}

	/**
	 * Rejects unknown or mismatched ids and any call before 600 ms. The local player goes through
	 * stopLocal so the server is told; other players are only ended locally.
	 */
	fun finished(playerUuid: UUID, playbackId: String): Boolean {
		val current = active[playerUuid] ?: return false
		if (current.playbackId != playbackId) return false
		if ((System.nanoTime() - current.startedAtNanos) / 1_000_000L < 600L) return false
		val client = class_310.method_1551()
		if (client.field_1724?.method_5667() == playerUuid) stopLocal("finished") else end(playerUuid, playbackId)
		return true
	}

	/**
	 * Returns true for both known actions even when the JSON is malformed, because runCatching
	 * swallows the parse error. A start for an id that is not an EMOTE item is ignored.
	 */
	fun accept(payload: CosmeticsPayload): Boolean {
		val start = payload.action() == "emote_started"
		if (!start && payload.action() != "emote_stopped") return false
		runCatching {
			val json = JsonParser.parseString(payload.json()).asJsonObject
			val player = UUID.fromString(json["playerUuid"].asString)
			val playbackId = json["playbackId"].asString
			if (start) {
				val cosmeticId = json["cosmeticId"].asString
				val item = CosmeticCatalog.items.firstOrNull { it.id == cosmeticId }
				if (item?.slot.equals("EMOTE", ignoreCase = true)) begin(player, cosmeticId, playbackId)
			} else end(player, playbackId)
		}
		return true
	}

	fun tick() {
		val client = class_310.method_1551()
		val local = client.field_1724 ?: return
		val current = active[local.method_5667()] ?: return
		val ageMs = (System.nanoTime() - current.startedAtNanos) / 1_000_000L
		// Runs before the grace check, so death stops an emote even within the first 800 ms.
		if (!local.method_5805() || local.method_31481()) {
			stopLocal("dead")
			return
		}
		if (ageMs < MOVEMENT_GRACE_MS) return
		val dx = local.method_23317() - localStartX
		val dy = local.method_23318() - localStartY
		val dz = local.method_23321() - localStartZ
		// For example, dx 0.2 and dz 0.25 give 0.04 + 0.0625 = 0.1025, which is above 0.09 and
		// counts as moved.
		val moved = dx * dx + dy * dy + dz * dz > MOVEMENT_EPSILON_SQUARED
		if (moved || local.field_6252 || local.field_6235 > 0 || local.method_6115() || local.method_5765() || local.method_5681() || local.method_6128() || local.method_31549().field_7479) {
			stopLocal("action")
		}
	}

	/**
	 * Drops every playback without sending stop messages.
	 */
	fun clearRuntime() {
		active.clear()
		restorePerspective()
	}

	private fun begin(playerUuid: UUID, cosmeticId: String, playbackId: String) {
		val previous = active.put(playerUuid, Active(cosmeticId, playbackId))
		val client = class_310.method_1551()
		val local = client.field_1724
		if (local != null && local.method_5667() == playerUuid) {
			localStartX = local.method_23317()
			localStartY = local.method_23318()
			localStartZ = local.method_23321()
			// Switch a first-person view to third person while the local player emotes.
			if (previous == null && client.field_1690.method_31044() == class_5498.field_26664) {
				forcedPerspective = class_5498.field_26664
				forcedPerspectivePlaybackId = playbackId
				client.field_1690.method_31043(class_5498.field_26665)
			} else if (forcedPerspective != null) {
				forcedPerspectivePlaybackId = playbackId
			}
		}
	}

	private fun end(playerUuid: UUID, playbackId: String) {
		var stopped = false
		// Removes the entry atomically, and only if the ids match, so a newer playback is left
		// untouched.
		active.computeIfPresent(playerUuid) { _, value ->
			if (value.playbackId == playbackId) {
				stopped = true
				null
			} else {
				value
			}
		}
		if (!stopped) return
		val local = class_310.method_1551().field_1724
		if (local != null && local.method_5667() == playerUuid && forcedPerspectivePlaybackId == playbackId) restorePerspective()
	}

	private fun restorePerspective() {
		val client = class_310.method_1551()
		val original = forcedPerspective ?: return
		// Restores the view only if it is still the mode set by begin, so a view the user changed
		// in between is kept.
		if (client.field_1690.method_31044() == class_5498.field_26665) client.field_1690.method_31043(original)
		forcedPerspective = null
		forcedPerspectivePlaybackId = null
	}

	private fun isOwnedEmote(id: String): Boolean {
		val item = CosmeticCatalog.items.firstOrNull { it.id == id } ?: return false
		// The id must be in the catalog, viewable and in the EMOTE slot, and owned either by its
		// catalog flag or by the owned set.
		return CosmeticsClientState.canView(id) && item.slot.equals("EMOTE", ignoreCase = true) && (item.owned || id in CosmeticsClientState.owned())
	}

	private fun playerKey(): String? = class_310.method_1551().field_1724?.method_5667()?.toString()

	private fun normalize(values: MutableList<String?>) {
		while (values.size < SLOT_COUNT) values.add(null)
		while (values.size > SLOT_COUNT) values.removeAt(values.lastIndex)
	}

	/**
	 * A missing, unreadable or empty file gives a default Config.
	 */
	private fun loadConfig(): Config = runCatching { if (!Files.isRegularFile(configFile)) Config() else gson.fromJson(Files.readString(configFile), Config::class.java) ?: Config() }.getOrDefault(Config())

	/**
	 * Writes to a .tmp sibling and then moves it over the file. Any failure is ignored, so the
	 * in-memory slots stay unsaved.
	 */
	private fun saveConfig() {
		runCatching {
			Files.createDirectories(configFile.parent)
			val temp = configFile.resolveSibling(configFile.fileName.toString() + ".tmp")
			Files.writeString(temp, gson.toJson(config))
			// Fall back to a plain replace when an atomic move is not supported.
			runCatching { Files.move(temp, configFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE) }
				.getOrElse { Files.move(temp, configFile, StandardCopyOption.REPLACE_EXISTING) }
		}
	}
}
