/*
 * Keeps the client's view of guild data and sends guild requests to the server over a Fabric play
 * channel. Incoming bytes go through accept, which decodes a WireEnvelope, routes it by action
 * into static fields (snapshot, chat history, inspection, identities, storage views and logs) and
 * then notifies listeners through changed. Most outgoing actions first pass through confirm, which
 * parks a Runnable that only runs when approveConfirmation is called. send then encodes a request
 * with a fresh id and, for visible requests, sets busy and arms an eight-second timeout. Notices
 * and errors clear themselves after five seconds, and a token makes sure only the latest one is
 * cleared.
 */
package net.valdator.hud.client.guild;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import net.valdator.guilds.protocol.GuildPayload;
import net.valdator.guilds.protocol.ProtocolJson;
import net.valdator.guilds.protocol.WireEnvelope;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

/**
 * Static-only holder; the private constructor blocks instances, so all state is shared through the
 * static fields below.
 */
public final class GuildClientState {
    /**
     * Actions listed here confirm a server-side change: accept shows their message and re-requests
     * guild.open, except for warp.used. Only actions not already handled earlier in accept reach
     * this check.
     */
    private static final Set<String> MUTATIONS = Set.of("guild.created", "guild.membership_changed", "guild.left", "guild.archived",
            "application.resolved", "settings.changed", "perk.unlocked", "mission.claimed", "bank.changed", "guild.profile.changed",
            "guild.renamed", "role.changed", "member.changed", "owner.changed", "invite.changed", "warp.changed", "warp.used",
            "alliance.changed", "economy.changed", "customization.changed");
    /**
     * Iteration in changed walks a copy-on-write snapshot, so a listener that adds or removes
     * listeners while being notified does not disturb the loop.
     */
    private static final CopyOnWriteArrayList<Runnable> LISTENERS = new CopyOnWriteArrayList<>();
    /**
     * Chat history, capped at 100 entries by accept, which drops the oldest first; clear empties
     * it in place because the field is final.
     */
    private static final JsonArray CHAT = new JsonArray();
    /**
     * Last guild.snapshot or guild.list envelope, or null before the first one arrives or after
     * clear; snapshot, action and revision all read from it.
     */
    private static WireEnvelope current;
    private static JsonObject inspection = new JsonObject();
    /**
     * Keyed by the UUID's string form, which is the form identity looks up; each guild.identities
     * response replaces the whole map.
     */
    private static final ConcurrentHashMap<String, JsonObject> IDENTITIES = new ConcurrentHashMap<>();
    /**
     * Set only by a hello.accepted response and reset by clear; refreshIdentities sends nothing
     * while this is false.
     */
    private static boolean compatible;
    private static boolean busy;
    private static String notice = "", error = "";
    /**
     * Id of the most recent request sent with showBusy; the timeout in send only reports an error
     * while this still matches its own id.
     */
    private static String pendingRequestId = "";
    private static String confirmationTitle = "", confirmationMessage = "";
    /**
     * A non-null value means a confirmation is pending; a new confirm call replaces any earlier
     * one without running it.
     */
    private static Runnable confirmationAction;
    /**
     * Incremented for every notice or error so that older dismissal timers can tell they are
     * stale.
     */
    private static long feedbackToken;

    private GuildClientState() {}

    /**
     * Returns true only for an error response or a new snapshot or list, and false otherwise,
     * including when decoding fails. The order matters: hello, chat and identity pushes are
     * handled before busy is cleared, so unsolicited pushes do not end a pending request.
     */
    public static boolean accept(byte[] data) {
        final WireEnvelope response;
        // On a payload that cannot be decoded, busy is cleared and pendingRequestId is left as is;
        // the timeout then finds busy false and stays silent.
        try { response = ProtocolJson.decode(data); } catch (RuntimeException ignored) {
            busy = false; showError("Сервер прислал повреждённый ответ гильдий"); return false;
        }
        // compatible must be set before refreshIdentities, which sends nothing while it is false.
        if ("hello.accepted".equals(response.action())) { compatible = true; changed(); refreshIdentities(); return false; }
        if ("guild.chat.message".equals(response.action())) {
            CHAT.add(response.payload().deepCopy());
            while (CHAT.size() > 100) CHAT.remove(0);
            changed(); return false;
        }
        if ("guild.identities".equals(response.action())) {
            // Full replacement: a missing players array leaves the map empty, and entries without
            // uuid are skipped. No listeners are notified here.
            IDENTITIES.clear();
            var players = response.payload().has("players") ? response.payload().getAsJsonArray("players") : new JsonArray();
            for (var entry : players) { var value = entry.getAsJsonObject(); if (value.has("uuid")) IDENTITIES.put(value.get("uuid").getAsString(), value.deepCopy()); }
            return false;
        }
        // Clears busy and error but keeps pendingRequestId, unlike the general path below.
        if ("guild.inspect".equals(response.action())) { inspection = response.payload().deepCopy(); busy = false; error = ""; changed(); return false; }
        // Every response that gets past the push actions above ends the busy state, whether or not
        // it answers the pending request.
        busy = false;
        // A reply to an older request leaves the newer pending id in place.
        if (response.requestId().equals(pendingRequestId)) pendingRequestId = "";
        if ("error".equals(response.action())) {
            showError(text(response.payload(), "message", "Ошибка гильдий"));
            return true;
        }
        // Storage actions are handled here; every case returns, so they never reach the mutation
        // or snapshot checks.
        switch (response.action()) {
            case "gpc.view" -> { pcView = response.payload().deepCopy(); changed(); return false; }
            case "wh.view" -> { whView = response.payload().deepCopy(); changed(); return false; }
            // Replaces the PC view only if the payload carries one, silently asks for the player's
            // own list again, and drops the cached PC log so storageLog returns an empty object
            // until a new log arrives.
            case "gpc.changed" -> {
                if (response.payload().has("view")) pcView = response.payload().getAsJsonObject("view").deepCopy();
                showNotice(text(response.payload(), "message", "Готово"));
                requestOwnPokemon();
                STORAGE_LOGS.remove("PC");
                return false;
            }
            case "wh.changed" -> {
                if (response.payload().has("view")) whView = response.payload().getAsJsonObject("view").deepCopy();
                showNotice(text(response.payload(), "message", "Готово"));
                STORAGE_LOGS.remove("WAREHOUSE");
                // Listeners are notified again 350 ms later, and the callback runs through
                // class_310.method_1551().execute. showNotice has already notified them once.
                CompletableFuture.delayedExecutor(350, TimeUnit.MILLISECONDS)
                        .execute(() -> class_310.method_1551().execute(GuildClientState::changed));
                return false;
            }
            case "gpc.mine" -> { mine = response.payload().has("pokemon") ? response.payload().getAsJsonArray("pokemon").deepCopy() : new JsonArray(); changed(); return false; }
            // Logs are cached per storage name taken from the payload, with "PC" as the fallback,
            // which matches the keys that the changed handlers remove.
            case "storage.log" -> { STORAGE_LOGS.put(text(response.payload(), "storage", "PC"), response.payload().deepCopy()); changed(); return false; }
        }
        if (MUTATIONS.contains(response.action())) {
            showNotice(text(response.payload(), "message", "Изменения сохранены"));
            if (!"warp.used".equals(response.action())) requestOpen();
            if ("guild.renamed".equals(response.action()) || "owner.changed".equals(response.action())) refreshIdentities();
            return false;
        }
        // Any other action is ignored and returns false without touching current.
        if (!"guild.snapshot".equals(response.action()) && !"guild.list".equals(response.action())) return false;
        current = response; error = ""; changed(); return true;
    }

    /**
     * Returns deep copies, so callers can edit the result without affecting the stored state; with
     * nothing stored, they get an empty object.
     */
    public static JsonObject snapshot() { return current == null ? new JsonObject() : current.payload().deepCopy(); }
    public static JsonArray chat() { return CHAT.deepCopy(); }
    public static JsonObject inspection() { return inspection.deepCopy(); }
    /**
     * A null player or an unknown UUID yields an empty object rather than null.
     */
    public static JsonObject identity(UUID player) { var value = player == null ? null : IDENTITIES.get(player.toString()); return value == null ? new JsonObject() : value.deepCopy(); }
    public static String action() { return current == null ? "" : current.action(); }
    /**
     * -1 when no snapshot exists, the same value that revision-free requests send.
     */
    public static long revision() { return current == null ? -1 : current.expectedRevision(); }
    public static String notice() { return notice; }
    public static String lastError() { return error; }
    public static boolean busy() { return busy; }
    public static boolean compatible() { return compatible; }
    public static void dismissFeedback() { notice = ""; error = ""; changed(); }
    public static String confirmationTitle() { return confirmationTitle; }
    public static String confirmationMessage() { return confirmationMessage; }
    public static boolean hasConfirmation() { return confirmationAction != null; }
    public static void cancelConfirmation() { confirmationAction = null; confirmationTitle = ""; confirmationMessage = ""; changed(); }
    /**
     * The dialog is cleared and listeners are notified before the action runs. A send from the
     * action therefore sets busy on a screen whose dialog is already closed, and a confirm made
     * inside the action is not wiped.
     */
    public static void approveConfirmation() {
        var action = confirmationAction;
        confirmationAction = null; confirmationTitle = ""; confirmationMessage = "";
        changed(); if (action != null) action.run();
    }
    public static void addListener(Runnable listener) { LISTENERS.add(listener); }
    public static void removeListener(Runnable listener) { LISTENERS.remove(listener); }

    /**
     * Resets all received data and feedback but keeps the listeners and feedbackToken; timers that
     * are already running still fire later and check busy or the token.
     */
    public static void clear() {
        current = null;
        inspection = new JsonObject();
        IDENTITIES.clear();
        compatible = false;
        pcView = new JsonObject(); whView = new JsonObject(); mine = new JsonArray(); STORAGE_LOGS.clear();
        busy = false; notice = ""; error = "";
        confirmationAction = null; confirmationTitle = ""; confirmationMessage = "";
        while (CHAT.size() > 0) CHAT.remove(0);
        changed();
    }
    /**
     * Sent without busy, since it only checks compatibility.
     */
    public static void hello() { send("hello", -1, new JsonObject(), false); }
    public static void requestOpen() { send("guild.open", -1, new JsonObject(), true); }
    /**
     * A null filter becomes an empty string, and a negative offset such as -20 is clamped to 0.
     */
    public static void requestGuildList(String filter, int offset) { var p = new JsonObject(); p.addProperty("filter", safe(filter)); p.addProperty("offset", Math.max(0, offset)); send("guild.list", -1, p, true); }
    /**
     * The previous inspection is dropped at once, but listeners are only notified when send sets
     * busy or the response arrives.
     */
    public static void inspectGuild(String guildId) { inspection = new JsonObject(); var p = new JsonObject(); p.addProperty("guildId", guildId); send("guild.inspect", -1, p, true); }
    public static void dismissInspection() { inspection = new JsonObject(); changed(); }
    public static void refreshIdentities() { if (compatible) send("guild.identities", -1, new JsonObject(), false); }

    /**
     * Validation runs before any confirmation. For example, "  Ab  " trims to "Ab" with length 2
     * and is rejected, while a tag of " ab1 " becomes "AB1" and passes. A tag such as "A B" fails
     * the letter-or-digit pattern. The payload is built now, but it is sent only on approval.
     */
    public static void createGuild(String name, String tag) {
        var cleanName = safe(name);
        var cleanTag = safe(tag).toUpperCase(Locale.ROOT);
        if (cleanName.length() < 3 || cleanName.length() > 24) { showError("Название должно содержать от 3 до 24 символов"); return; }
        if (cleanTag.length() < 2 || cleanTag.length() > 5 || !cleanTag.matches("[\\p{L}\\p{N}]+")) { showError("Тег должен содержать 2–5 букв или цифр без пробелов"); return; }
        var p = new JsonObject(); p.addProperty("name", cleanName); p.addProperty("tag", cleanTag);
        confirm("Создать гильдию", "Создать «" + cleanName + "» [" + cleanTag + "] и списать стоимость создания?",
                () -> { showNotice("Отправка запроса на создание гильдии…"); send("guild.create", -1, p, true); });
    }
    /**
     * Join requests pass -1 because they are not tied to a snapshot revision.
     */
    public static void apply(String guildId) { confirm("Вступление в гильдию", "Отправить заявку или вступить в выбранную гильдию?", () -> one("guild.apply","guildId",guildId,-1)); }
    /**
     * revision() is called inside the lambda, so it takes the revision current at approval time,
     * not at the time leave was called.
     */
    public static void leave() { confirm("Покинуть гильдию", "Вы действительно хотите покинуть гильдию?", () -> send("guild.leave", revision(), new JsonObject(), true)); }
    public static void archive() { confirm("Архивировать гильдию", "Гильдия будет скрыта и отключена. Данные сохранятся для администратора.", () -> send("guild.archive", revision(), new JsonObject(), true)); }
    public static void setJoinPolicy(String policy) { confirm("Изменить вступление", "Сохранить новую политику вступления?", () -> one("settings.join_policy","policy",policy,revision())); }
    public static void unlockPerk(String nodeId) { confirm("Открыть улучшение", "Оплатить улучшение звёздами и покедолларами из казны гильдии?", () -> one("perk.unlock","nodeId",nodeId,revision())); }
    /**
     * money and stars only appear in the confirmation text; the server receives just styleId.
     */
    public static void selectCustomization(String styleId, String title, long money, long stars, boolean owned) {
        var message = owned ? "Применить оформление «" + safe(title) + "» к тегу гильдии?" :
                "Купить оформление «" + safe(title) + "» за " + money + " CobbleDollars и " + stars + " звёзд? Покупка останется у гильдии навсегда.";
        confirm(owned ? "Применить оформление" : "Купить оформление", message, () -> one("customization.select", "styleId", styleId, revision()));
    }
    public static void claimMission(String templateId) { confirm("Забрать награду", "Получить награду за выполненное задание?", () -> one("mission.claim","templateId",templateId,revision())); }
    /**
     * The amount is not checked on the client; it goes unchanged into both the message and the
     * payload through the amount helper.
     */
    public static void deposit(long amount) { confirm("Пополнить казну", "Внести " + amount + " CobbleDollars в казну гильдии?", () -> amount("bank.deposit", amount)); }
    public static void withdraw(long amount) { confirm("Снять из казны", "Снять " + amount + " CobbleDollars из казны гильдии?", () -> amount("bank.withdraw", amount)); }
    public static void updateProfile(String description, String emblem, int primary, int accent, String policy) {
        var p = new JsonObject(); p.addProperty("description", safe(description)); p.addProperty("emblem", emblem);
        p.addProperty("primaryColor", primary); p.addProperty("accentColor", accent); p.addProperty("joinPolicy", policy);
        confirm("Сохранить настройки", "Применить новое оформление и настройки вступления?", () -> send("guild.profile.update", revision(), p, true));
    }

    /**
     * Sends the same guild.profile.update as updateProfile, but right away with no confirmation,
     * and shows its own notice first.
     */
    public static void updateAvatar(String description, String emblem, int primary, int accent, String policy) {
        var p = new JsonObject(); p.addProperty("description", safe(description)); p.addProperty("emblem", emblem);
        p.addProperty("primaryColor", primary); p.addProperty("accentColor", accent); p.addProperty("joinPolicy", policy);
        showNotice("Сохраняем аватар гильдии…");
        send("guild.profile.update", revision(), p, true);
    }
    public static void createRole(String name, int color, JsonArray permissions, boolean isDefault) {
        // New roles always get weight 10; only updateRole sends a caller-chosen weight.
        var p = rolePayload(name, color, 10, permissions, isDefault); confirm("Создать роль", "Создать роль «" + safe(name) + "» с выбранными правами?", () -> send("role.create", revision(), p, true));
    }
    public static void updateRole(String id, String name, int color, int weight, JsonArray permissions, boolean isDefault) {
        var p = rolePayload(name, color, weight, permissions, isDefault); p.addProperty("roleId", id);
        confirm("Изменить роль", "Сохранить название, приоритет и права роли?", () -> send("role.update", revision(), p, true));
    }
    public static void deleteRole(String id) { confirm("Удалить роль", "Участники этой роли будут переведены в роль по умолчанию.", () -> one("role.delete","roleId",id,revision())); }
    public static void assignRole(String player, String role) { var p = new JsonObject(); p.addProperty("playerId", player); p.addProperty("roleId", role); confirm("Назначить роль", "Изменить роль выбранного участника?", () -> send("member.role", revision(), p, true)); }
    public static void kick(String player) { confirm("Исключить участника", "Игрок будет исключён из гильдии.", () -> one("member.kick","playerId",player,revision())); }
    public static void ban(String player, String reason) { var p = new JsonObject(); p.addProperty("playerId", player); p.addProperty("reason", safe(reason)); confirm("Заблокировать участника", "Игрок будет исключён и не сможет вернуться.", () -> send("member.ban", revision(), p, true)); }
    public static void unban(String player) { confirm("Снять блокировку", "Разрешить игроку снова вступать в гильдию?", () -> one("member.unban","playerId",player,revision())); }
    /**
     * The costs only appear in the message; the request carries just playerId.
     */
    public static void transferOwner(String player, String name, long moneyCost, long starCost) { confirm("Передать владение", "Передать гильдию игроку " + safe(name) + "? Из казны спишется " + moneyCost + " Покедолларов и " + starCost + " звёзд. Вы потеряете статус владельца.", () -> one("owner.transfer","playerId",player,revision())); }
    public static void renameGuild(String name, long moneyCost) { confirm("Переименовать гильдию", "Новое название: «" + safe(name) + "». Из казны спишется " + moneyCost + " Покедолларов. Тег гильдии не изменится.", () -> one("guild.rename","name",name,revision())); }
    public static void invite(String player) { confirm("Пригласить игрока", "Отправить выбранному игроку приглашение?", () -> one("invite.create","playerId",player,revision())); }
    /**
     * Answering an invite is not tied to a guild revision, so it sends -1.
     */
    public static void respondInvite(String id, boolean accept) { var p = new JsonObject(); p.addProperty("inviteId", id); p.addProperty("accept", accept); confirm(accept ? "Принять приглашение" : "Отклонить приглашение", accept ? "Вступить в эту гильдию?" : "Удалить это приглашение?", () -> send("invite.respond",-1,p,true)); }
    public static void resolveApplication(String id, boolean approve) { var p = new JsonObject(); p.addProperty("applicationId", id); p.addProperty("approve", approve); confirm(approve ? "Принять заявку" : "Отклонить заявку", approve ? "Добавить игрока в гильдию?" : "Отклонить заявку игрока?", () -> send("application.resolve",revision(),p,true)); }
    public static void createWarp(String name) { confirm("Создать варп", "Сохранить текущую позицию как «" + safe(name) + "»?", () -> one("warp.create","name",name,revision())); }
    public static void useWarp(String id) { confirm("Телепортация", "Телепортироваться к выбранному варпу?", () -> one("warp.use","warpId",id,revision())); }
    public static void deleteWarp(String id) { confirm("Удалить варп", "Удалить выбранную точку телепортации?", () -> one("warp.delete","warpId",id,revision())); }
    /**
     * Reordering a warp is sent right away with no confirmation step.
     */
    public static void moveWarp(String id, int direction) { var payload = new JsonObject(); payload.addProperty("warpId", id); payload.addProperty("direction", direction); send("warp.move", revision(), payload, true); }
    public static void requestAlliance(String guildId) { confirm("Предложить союз", "Отправить этой гильдии предложение союза?", () -> one("alliance.request","guildId",guildId,revision())); }
    public static void respondAlliance(String id, boolean accept) { var p = new JsonObject(); p.addProperty("allianceId", id); p.addProperty("accept", accept); confirm(accept ? "Заключить союз" : "Отклонить союз", accept ? "Принять предложение союза?" : "Отклонить предложение союза?", () -> send("alliance.respond",revision(),p,true)); }
    public static void removeAlliance(String id) { confirm("Расторгнуть союз", "Союз с выбранной гильдией будет прекращён.", () -> one("alliance.remove","allianceId",id,revision())); }
    public static void updateEconomy(JsonObject values) { confirm("Настройки экономики", "Сохранить новые параметры налогов?", () -> send("economy.settings",revision(),values,true)); }
    /**
     * Chat is sent without confirmation but with showBusy, so it sets busy until a reply arrives
     * or the timeout fires.
     */
    public static void sendChat(String message) { one("guild.chat.send", "message", message, -1); }
    public static void setLoginNotice(String message) { one("guild.notice.update", "message", message, revision()); }
    public static void buyRoleSlot(long price) { confirm("Новое место для роли", "Списать " + price + " Покедолларов из казны гильдии и добавить одно место для роли?", () -> send("development.role_slot", revision(), new JsonObject(), true)); }
    public static void buyFurnace() { confirm("Покупка печки III", "Списать указанную цену из казны и выдать печку вам в инвентарь?", () -> send("development.furnace", revision(), new JsonObject(), true)); }
    public static void buyDevelopmentOffer(String id, String title) {
        confirm(title, "Списать указанную стоимость из казны гильдии?", () -> {
            JsonObject payload = new JsonObject();
            payload.addProperty("offerId", id);
            send("development.offer", revision(), payload, true);
        });
    }

    /**
     * These storage fields are read by accept and clear above and are reset to empty containers by
     * clear.
     */
    private static JsonObject pcView = new JsonObject();
    private static JsonObject whView = new JsonObject();
    private static JsonArray mine = new JsonArray();
    /**
     * Keyed by storage name, such as the "PC" and "WAREHOUSE" keys that the changed handlers
     * remove.
     */
    private static final ConcurrentHashMap<String, JsonObject> STORAGE_LOGS = new ConcurrentHashMap<>();
    public static JsonObject pcView() { return pcView.deepCopy(); }
    public static JsonObject warehouseView() { return whView.deepCopy(); }
    public static JsonArray ownPokemon() { return mine.deepCopy(); }
    public static JsonObject storageLog(String storage) { var value = STORAGE_LOGS.get(storage); return value == null ? new JsonObject() : value.deepCopy(); }

    /**
     * silent inverts into showBusy, so a silent refresh neither sets busy nor replaces
     * pendingRequestId.
     */
    public static void requestPc(boolean silent) { send("gpc.open", -1, new JsonObject(), !silent); }
    public static void requestWarehouse(boolean silent) { send("wh.open", -1, new JsonObject(), !silent); }
    public static void requestOwnPokemon() { send("gpc.mine", -1, new JsonObject(), false); }
    /**
     * The offset is clamped to at least 0. The request is silent, so opening a log never blocks
     * the screen.
     */
    public static void requestStorageLog(String storage, int offset) { var p = new JsonObject(); p.addProperty("storage", storage); p.addProperty("offset", Math.max(0, offset)); send("storage.log", -1, p, false); }
    public static void depositPokemon(String uuid) { one("gpc.deposit", "uuid", uuid, -1); }
    public static void withdrawPokemon(String id) { one("gpc.withdraw", "id", id, -1); }
    public static void depositItem(int slot, int count) { var p = new JsonObject(); p.addProperty("slot", slot); p.addProperty("count", count); send("wh.deposit", -1, p, true); }
    public static void withdrawItem(int slot, int count) { var p = new JsonObject(); p.addProperty("slot", slot); p.addProperty("count", count); send("wh.withdraw", -1, p, true); }
    public static void claimDevelopmentRewards() { send("development.claim", revision(), new JsonObject(), true); }

    /**
     * A null permissions array becomes empty, and a non-null one is deep-copied so later changes
     * by the caller do not alter the queued payload.
     */
    private static JsonObject rolePayload(String name, int color, int weight, JsonArray permissions, boolean isDefault) {
        var p = new JsonObject(); p.addProperty("name", safe(name)); p.addProperty("color", color); p.addProperty("weight", weight);
        p.add("permissions", permissions == null ? new JsonArray() : permissions.deepCopy()); p.addProperty("isDefault", isDefault); return p;
    }
    private static void amount(String action, long amount) { var p = new JsonObject(); p.addProperty("amount", amount); send(action, revision(), p, true); }
    /**
     * Builds a one-string payload; the caller chooses between -1 and revision() depending on
     * whether the action is guild-scoped.
     */
    private static void one(String action, String key, String value, long revision) { var p = new JsonObject(); p.addProperty(key, value); send(action, revision, p, true); }
    private static void send(String action, long revision, JsonObject payload, boolean showBusy) {
        // If the server channel cannot accept the payload, nothing is sent, busy is cleared and
        // the error replaces any notice.
        if (!ClientPlayNetworking.canSend(GuildPayload.TYPE)) { busy = false; showError("Серверный мод Guilds 2 недоступен"); return; }
        if (showBusy) { busy = true; error = ""; changed(); }
        var requestId = UUID.randomUUID().toString();
        // Only visible requests record their id; silent requests leave the outstanding visible
        // request's id in place.
        if (showBusy) pendingRequestId = requestId;
        ClientPlayNetworking.send(new GuildPayload(ProtocolJson.encode(WireEnvelope.request(requestId, action, revision, payload))));
        // Clear the busy state if the server has not answered this request in time
        if (showBusy) CompletableFuture.delayedExecutor(8, TimeUnit.SECONDS).execute(() -> class_310.method_1551().execute(() -> {
            // Both checks are needed: a later visible request replaces the id, so an earlier timer
            // does nothing, and any reply that cleared busy also disarms it.
            if (busy && requestId.equals(pendingRequestId)) {
                busy = false;
                pendingRequestId = "";
                showError("Сервер гильдий не ответил. Повторите попытку");
            }
        }));
    }
    /**
     * Overwrites any pending title, message and action, then notifies listeners so the dialog can
     * be shown.
     */
    private static void confirm(String title, String message, Runnable action) { confirmationTitle = title; confirmationMessage = message; confirmationAction = action; changed(); }
    /**
     * An error and a notice never show together: each setter clears the other before scheduling
     * dismissal.
     */
    private static void showError(String message) { error = message; notice = ""; changed(); scheduleFeedbackDismiss(); }
    private static void showNotice(String message) { notice = message; error = ""; changed(); scheduleFeedbackDismiss(); }
    /**
     * For example, an error at 0 s takes token 1 and a notice at 3 s takes token 2. At 5 s the
     * first timer sees 2 and does nothing; at 8 s the second one clears the notice.
     */
    private static void scheduleFeedbackDismiss() {
        // Only the most recent feedback message gets dismissed
        var token = ++feedbackToken;
        CompletableFuture.delayedExecutor(5, TimeUnit.SECONDS)
                .execute(() -> class_310.method_1551().execute(() -> { if (token == feedbackToken) dismissFeedback(); }));
    }
    /**
     * Listeners run synchronously on the caller's thread, in the order they were added.
     */
    static void changed() { for (var listener : LISTENERS) listener.run(); }
    /**
     * null becomes an empty string and surrounding whitespace is trimmed, so length checks count
     * only the visible text.
     */
    private static String safe(String value) { return value == null ? "" : value.trim(); }
    /**
     * A missing key or JSON null returns the fallback; for example, {"message":null} yields the
     * fallback, not the text "null".
     */
    private static String text(JsonObject object, String key, String fallback) { return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : fallback; }
}
