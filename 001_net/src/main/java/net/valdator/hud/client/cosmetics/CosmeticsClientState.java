/*
 * Keeps the client's copy of the server-side cosmetics profile in static volatile fields and
 * exchanges JSON payloads with the server over the CosmeticsPayload channel. The outgoing calls
 * hello, refreshProfile, equip, unequip and unequipAll each send an action name with a JSON body.
 * Incoming payloads go through accept, which offers them first to the emote wheel and the shop,
 * then handles snapshot, delta, reload, remove and error. Each field is replaced with a fully
 * built immutable collection rather than mutated, so readers never see a half-filled map or set.
 * clear resets everything.
 */
package net.valdator.hud.client.cosmetics;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.valdator.hud.client.network.CosmeticsPayload;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CosmeticsClientState {
  private static final Gson GSON = new Gson();
  private static final Logger LOGGER = LoggerFactory.getLogger("ValdaTorHUD/CosmeticsSync");
  /**
   * Last profile revision reported by the server, echoed in equip, unequip and unequip_all
   * requests.
   */
  private static volatile long revision;
  private static volatile Map<String, String> equipped = Map.of();
  /**
   * Loadouts keyed by the playerUuid of snapshot or delta payloads, the local player included;
   * entries leave only on remove or clear.
   */
  private static final Map<UUID, Map<String, String>> visible = new ConcurrentHashMap<>();
  private static volatile Set<String> owned = Set.of();
  private static volatile Set<String> visibleCosmetics = Set.of();
  /**
   * Every assignment in this class sets true, so canView always requires membership in
   * visibleCosmetics.
   */
  private static volatile boolean visibilityRestricted = true;
  private static volatile boolean profileReceived;
  private static volatile Map<String, String> preview = Map.of();
  private static volatile long previewRevision;
  private static volatile String error = "";

  private CosmeticsClientState() {}

  /**
   * Announces protocol 1 when the channel can be sent on; otherwise it only records the error and
   * sends nothing.
   */
  public static void hello() {
    if (ClientPlayNetworking.canSend(CosmeticsPayload.ID)) {
      ClientPlayNetworking.send(new CosmeticsPayload("hello", "{\"protocol\":1}"));
    } else {
      error = "Серверная синхронизация косметики недоступна";
      LOGGER.warn("The connected server does not advertise the cubenethud:cosmetics channel");
    }
  }

  public static void refreshProfile() {
    if (ClientPlayNetworking.canSend(CosmeticsPayload.ID)) {
      // Clears any earlier error before asking, so a stale message does not outlive a new request.
      error = "";
      ClientPlayNetworking.send(new CosmeticsPayload("refresh_profile", "{}"));
    } else {
      error = "Серверная синхронизация косметики недоступна";
    }
  }

  /**
   * Returns early when either handler claims the payload. A RuntimeException from malformed JSON,
   * a non-object root or a non-string value sets a generic error, and fields already assigned
   * earlier in the same call keep their new values.
   */
  public static void accept(CosmeticsPayload payload) {
    // Emote and shop payloads are consumed by their own handlers first.
    if (EmoteWheelState.INSTANCE.accept(payload)) return;
    if (CosmeticShop.INSTANCE.accept(payload.action(), payload.json())) return;
    try {
      var root = JsonParser.parseString(payload.json()).getAsJsonObject();
      if (payload.action().equals("snapshot") || payload.action().equals("delta")) {
        // Kept in JSON order; an EMOTE slot in any letter case is dropped, matching equip, which
        // refuses that slot.
        var next = new LinkedHashMap<String, String>();
        if (root.has("equipped") && root.get("equipped").isJsonObject()) {
          root.getAsJsonObject("equipped").entrySet().forEach(entry -> {
            if (!entry.getKey().equalsIgnoreCase("EMOTE")) next.put(entry.getKey(), entry.getValue().getAsString());
          });
        }
        var immutable = Collections.unmodifiableMap(next);
        UUID owner = null;
        // An unparseable playerUuid leaves owner null, which then counts as the local player.
        if (root.has("playerUuid")) { try { owner = UUID.fromString(root.get("playerUuid").getAsString()); } catch (IllegalArgumentException ignored) {} }
        UUID self = class_310.method_1551().field_1724 == null ? null : class_310.method_1551().field_1724.method_5667();
        // A snapshot always updates the local profile, and a delta does only when it names no
        // player or names the local one. For example, a delta for another UUID skips the self
        // blocks but is still stored in visible below.
        boolean isSelf = payload.action().equals("snapshot") || owner == null || owner.equals(self);
        if (isSelf) {
          // A missing revision keeps the previous value.
          revision = root.has("revision") ? root.get("revision").getAsLong() : revision;
          equipped = immutable;
        }
        if (isSelf && root.has("owned") && root.get("owned").isJsonArray()) {
          var nextOwned = new HashSet<String>();
          root.getAsJsonArray("owned").forEach(value -> nextOwned.add(value.getAsString()));
          owned = Set.copyOf(nextOwned);
        }
        if (isSelf) {
          // An absent or non-array visible list empties visibleCosmetics, and because the flag
          // stays true, canView then rejects every cosmetic.
          if (root.has("visible") && root.get("visible").isJsonArray()) {
            var nextVisible = new HashSet<String>();
            root.getAsJsonArray("visible").forEach(value -> nextVisible.add(value.getAsString()));
            visibleCosmetics = Set.copyOf(nextVisible);
            visibilityRestricted = true;
          } else {
            visibleCosmetics = Set.of();
            visibilityRestricted = true;
          }
          // Runs after owned and visibleCosmetics have been replaced.
          EmoteWheelState.INSTANCE.sanitize();
          profileReceived = true;
          LOGGER.info("Cosmetics profile received: revision={}, owned={}, visible={}, equipped={}", revision, owned.size(), visibleCosmetics.size(), equipped.size());
        }
        // Any payload with a valid playerUuid is cached under it, including a snapshot for the
        // local player, so equipped(UUID) can also return the local loadout.
        if (owner != null) visible.put(owner, immutable);
        error = "";
      } else if (payload.action().equals("reload")) {
        CosmeticCatalog.INSTANCE.refresh();
      } else if (payload.action().equals("remove") && root.has("playerUuid")) {
        // A malformed UUID is ignored, and a remove without playerUuid matches no branch and does
        // nothing.
        try { visible.remove(UUID.fromString(root.get("playerUuid").getAsString())); } catch (IllegalArgumentException ignored) {}
      } else if (payload.action().equals("error")) {
        error = root.has("message") ? root.get("message").getAsString() : "Ошибка синхронизации";
        LOGGER.warn("Cosmetics server rejected profile synchronization: {}", error);
      }
    } catch (RuntimeException exception) {
      error = "Сервер прислал повреждённое состояние косметики";
      LOGGER.error("Could not decode cosmetics payload action " + payload.action(), exception);
    }
  }

  public static Map<String, String> equipped() { return equipped; }
  /**
   * Empty for players never seen in a snapshot or delta, or removed since.
   */
  public static Map<String, String> equipped(UUID player) { return visible.getOrDefault(player, Map.of()); }
  /**
   * Reads the local player's loadout from equipped and everyone else's from visible; any of the
   * BACK, WINGS, CAPE or TAIL slots counts. player must be non-null because equals is called on
   * it.
   */
  public static boolean hidesVanillaCape(UUID player) {
    UUID self = class_310.method_1551().field_1724 == null ? null : class_310.method_1551().field_1724.method_5667();
    // The local player's vanilla cape is always hidden while a wardrobe preview is open.
    if (player.equals(self) && WardrobePreviewScreens.isActive()) return true;
    var loadout = player.equals(self) ? equipped : visible.getOrDefault(player, Map.of());
    return loadout.containsKey("BACK") || loadout.containsKey("WINGS") || loadout.containsKey("CAPE")
        || loadout.containsKey("TAIL");
  }
  public static Set<String> owned() { return owned; }
  public static boolean isOwned(String cosmeticId) { return owned.contains(cosmeticId); }
  public static boolean canView(String cosmeticId) { return !visibilityRestricted || visibleCosmetics.contains(cosmeticId); }
  public static boolean visibilityRestricted() { return visibilityRestricted; }
  public static boolean profileReceived() { return profileReceived; }
  public static boolean serverSynchronizationAvailable() { return ClientPlayNetworking.canSend(CosmeticsPayload.ID); }
  public static Map<String, String> preview() { return preview; }
  public static long previewRevision() { return previewRevision; }
  public static long revision() { return revision; }
  public static String error() { return error; }
  /**
   * Starts from the current equipped map, so previewing one slot keeps the rest of the loadout;
   * incrementing previewRevision lets readers notice a new preview.
   */
  public static void preview(String slot, String cosmeticId) {
    var next = new LinkedHashMap<>(equipped); next.put(slot, cosmeticId);
    preview = Collections.unmodifiableMap(next); previewRevision++;
  }
  /**
   * Leaves previewRevision unchanged, unlike unequipAll and clear.
   */
  public static void clearPreview() { preview = Map.of(); }

  /** Resets all server-derived cosmetics state. */
  public static void clear() {
    revision = 0; equipped = Map.of(); owned = Set.of(); visibleCosmetics = Set.of();
    visibilityRestricted = true;
    profileReceived = false; visible.clear(); preview = Map.of(); previewRevision = 0; error = "";
    CosmeticShop.INSTANCE.clear();
  }
  /**
   * Checks run in order: visibility, the EMOTE slot, then channel availability, and each failure
   * sets error and sends nothing. The local equipped map is not touched here and changes only when
   * the server answers with a snapshot or delta.
   */
  public static void equip(String slot, String cosmeticId) {
    if (!canView(cosmeticId)) { error = "Эта косметика скрыта администратором"; return; }
    if (slot.equalsIgnoreCase("EMOTE")) { error = "Анимации назначаются в колесо и не надеваются"; return; }
    if (!ClientPlayNetworking.canSend(CosmeticsPayload.ID)) { error = "Серверная синхронизация косметики недоступна"; return; }
    var json = new JsonObject();
    json.addProperty("revision", revision); json.addProperty("slot", slot);
    json.addProperty("cosmeticId", cosmeticId);
    ClientPlayNetworking.send(new CosmeticsPayload("equip", GSON.toJson(json)));
  }
  public static void unequip(String slot) {
    // A missing channel returns without setting error.
    if (!ClientPlayNetworking.canSend(CosmeticsPayload.ID)) return;
    var json = new JsonObject();
    json.addProperty("revision", revision); json.addProperty("slot", slot);
    ClientPlayNetworking.send(new CosmeticsPayload("unequip", GSON.toJson(json)));
  }
  public static void unequipAll() {
    // The preview is cleared and previewRevision incremented at once, before any server reply.
    var json = new JsonObject(); json.addProperty("revision", revision);
    preview = Map.of(); previewRevision++;
    ClientPlayNetworking.send(new CosmeticsPayload("unequip_all", GSON.toJson(json)));
  }
}
