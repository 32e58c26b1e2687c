/*
 * Keeps the client side of a tournament UI protocol in static fields. Actions are wrapped in a
 * JSON envelope that carries a random request id and the last seen snapshot revision, then sent
 * through ClientPlayNetworking. The server's "snapshot" and "result" replies come back through
 * accept. Actions that lock the interface set busy and pending until a matching result or an
 * 8-second timer clears them, while draft toggles track their own pending id. Every state change
 * runs the registered listeners, and each snapshot also opens or closes the mandatory draft and
 * ready-check screens; delayed timers hop back through class_310.method_1551().execute before they
 * touch state.
 */
package net.valdator.hud.client.tournament;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import ixrivik.cobbletournaments.network.ui.TournamentUiPayload;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_437;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TournamentClientState {
    private static final Gson GSON = new Gson();
    private static final Logger LOGGER = LoggerFactory.getLogger("cubenethud-tournaments");
    /**
     * Copy-on-write lets a listener call listen or unlisten while changed() is iterating, with no
     * ConcurrentModificationException.
     */
    private static final List<Runnable> LISTENERS = new CopyOnWriteArrayList<>();

    /**
     * The last full snapshot is replaced whole, never merged, and starts empty so that text() and
     * has() checks yield blanks instead of failing on null.
     */
    private static JsonObject snapshot = new JsonObject();
    /**
     * Holds the entire latest result message that had a "team" key, not only that member.
     */
    private static JsonObject team = new JsonObject();
    /**
     * busy, pending and pendingAction are set together by sendRaw when it locks the interface;
     * pending is the request id the timeout compares against, and pendingAction lets accept send a
     * failed join to registrationError.
     */
    private static boolean busy;
    private static String pending = "";
    private static String pendingAction = "";
    /**
     * Request id of the outstanding draft toggle, empty when there is none; it is kept apart from
     * busy, so a toggle does not lock the whole interface.
     */
    private static String pendingDraftToggle = "";
    private static String registrationError = "";
    private static String notice = "";
    private static String error = "";
    /**
     * Raised by each dismissLater call, so only the most recently scheduled dismissal clears the
     * feedback.
     */
    private static long feedbackToken;
    private static long feedbackStartedAt;
    private static long feedbackExpiresAt;
    private static String confirmationTitle = "";
    private static String confirmationMessage = "";
    /**
     * Non-null exactly while a confirmation prompt is staged; hasConfirmation keys on it.
     */
    private static Runnable confirmationAction;

    /**
     * A local preview of the ready-check screen that never talks to the server.
     */
    private static boolean readyPreview;
    private static long readyPreviewStartedAt;
    private static long readyPreviewDeadlineAt;
    /**
     * Match whose ready check the viewer declined; readyCheckPending ignores that match until a
     * snapshot clears this field.
     */
    private static String locallyDismissedReadyMatch = "";

    private TournamentClientState() {
    }

    /**
     * Returns true only for a snapshot whose "open" flag is true; results, unknown types and parse
     * failures return false. Any exception, such as a body that is not an object or a flag that is
     * not a boolean, becomes a generic error.
     */
    public static boolean accept(byte[] bytes) {
        try {
            JsonObject root = GSON.fromJson(new String(bytes, StandardCharsets.UTF_8), JsonObject.class);
            // Gson returns null for empty input, so an empty message is ignored.
            if (root == null) {
                return false;
            }
            String type = text(root, "type");
            if ("snapshot".equals(type)) {
                // The old snapshot is kept so the renderer can compare the old and new states.
                JsonObject previous = snapshot;
                snapshot = root.deepCopy();
                String activeReadyMatch = text(snapshot, "activeMatch");
                // The dismissal survives only while the same match is still active and still in
                // ready_check. For example, if activeMatch moves from "m1" to "m2", or m1 turns
                // battle_active, it is cleared, so a later ready check shows again.
                if (activeReadyMatch.isBlank() || !activeReadyMatch.equals(locallyDismissedReadyMatch) || !isReadyCheckMatch(snapshot, activeReadyMatch)) {
                    locallyDismissedReadyMatch = "";
                }
                // Any snapshot unlocks the interface, even one that answers no request; the
                // pending timeout then finds busy false and shows no error.
                busy = false;
                pending = "";
                TournamentHudRenderer.onSnapshot(previous, snapshot);
                changed();
                // Runs after the listeners, so the screen choice reads the new snapshot.
                updateMandatoryScreen();
                return root.has("open") && root.get("open").getAsBoolean();
            }
            if ("result".equals(type)) {
                if (root.has("team")) {
                    team = root.deepCopy();
                }
                String requestId = text(root, "requestId");
                // Draft-toggle results are matched by request id and handled first, so they never
                // clear the busy or pending state of a locked action still in flight.
                if (!pendingDraftToggle.isEmpty() && pendingDraftToggle.equals(requestId)) {
                    pendingDraftToggle = "";
                    changed();
                    if (!root.has("ok") || !root.get("ok").getAsBoolean()) {
                        showError(text(root, "message"));
                    }
                    return false;
                }
                // Captured before the reset below, because the failure branch needs to know which
                // action failed.
                String completedAction = pendingAction;
                busy = false;
                pending = "";
                pendingAction = "";
                if (root.has("ok") && root.get("ok").getAsBoolean()) {
                    showNotice(text(root, "message"));
                    // A success without a message still unlocks the interface and may carry a
                    // team, so the listeners hear of it too.
                    changed();
                } else if ("join".equals(completedAction)) {
                    // Registration failures are kept separately instead of being shown as feedback.
                    registrationError = text(root, "message");
                    changed();
                } else {
                    showError(text(root, "message"));
                }
            }
        } catch (Exception exception) {
            // Parse failures, missing fields of the wrong kind and exceptions from listeners or
            // the renderer all end here.
            showError("Получен повреждённый ответ турнира");
        }
        return false;
    }

    public static void hello() {
        sendRaw("hello", new JsonObject(), false);
    }

    /**
     * Unlike hello and refresh, opening locks the interface until a reply or the timeout.
     */
    public static void requestOpen() {
        sendRaw("open", new JsonObject(), true);
    }

    public static void refresh() {
        sendRaw("refresh", new JsonObject(), false);
    }

    /**
     * join, leave and ready only stage a confirmation; nothing is sent until approveConfirmation
     * runs the lambda.
     */
    public static void join() {
        confirm("Регистрация", "Зарегистрировать текущую команду покемонов на турнир?",
                () -> action("join", new JsonObject()));
    }

    public static void leave() {
        confirm("Отменить регистрацию", "Вы действительно хотите покинуть список участников?",
                () -> action("leave", new JsonObject()));
    }

    public static void ready() {
        confirm("Подтвердить готовность", "Команда готова начать турнирный матч?",
                () -> action("ready", new JsonObject()));
    }

    /**
     * Sends the same "ready" action as ready(), but with no confirmation step.
     */
    public static void acceptReadyCheck() {
        action("ready", new JsonObject());
    }

    public static void declineReadyCheck() {
        // Recorded before sending, so readyCheckPending turns false at once and the screen can
        // close without waiting for the server.
        locallyDismissedReadyMatch = text(snapshot, "activeMatch");
        changed();
        action("ready_decline", new JsonObject());
    }

    public static void spectate() {
        action("spectate", new JsonObject());
    }

    public static void requestTeam(String playerId) {
        JsonObject payload = new JsonObject();
        payload.addProperty("playerId", playerId);
        action("team", payload);
    }

    /**
     * Ignored while a locked action or another toggle is outstanding, so at most one toggle is in
     * flight. sendRaw returns "" when the channel is unavailable, which leaves no pending toggle
     * and skips the timer.
     */
    public static void toggleDraftPick(int index) {
        if (busy || !pendingDraftToggle.isEmpty()) {
            return;
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("index", index);
        pendingDraftToggle = sendRaw("draft_toggle", payload, false);
        changed();
        String requestId = pendingDraftToggle;
        if (requestId.isEmpty()) {
            return;
        }
        // After 8 s the toggle is cleared only if the same request is still pending; a result that
        // arrived first has already emptied pendingDraftToggle.
        CompletableFuture.delayedExecutor(8, TimeUnit.SECONDS)
                .execute(() -> class_310.method_1551().execute(() -> {
                    if (requestId.equals(pendingDraftToggle)) {
                        pendingDraftToggle = "";
                        showError("Сервер турниров не ответил");
                    }
                }));
    }

    /**
     * Does nothing while a toggle awaits its result, so the confirmation cannot overtake an
     * unanswered pick.
     */
    public static void confirmDraft() {
        if (pendingDraftToggle.isEmpty()) {
            action("draft_confirm", new JsonObject());
        }
    }

    /**
     * Defaults to a capacity of 16 and the "standard" ruleset.
     */
    public static void adminStart(String mode, boolean doubleElimination) {
        adminStart(mode, doubleElimination, 16, "standard");
    }

    public static void adminStart(String mode, boolean doubleElimination, int capacity) {
        adminStart(mode, doubleElimination, capacity, "standard");
    }

    public static void adminStart(String mode, boolean doubleElimination, int capacity, String ruleset) {
        JsonObject payload = new JsonObject();
        // The mode is sent under both the "format" and the "mode" keys.
        payload.addProperty("format", mode);
        payload.addProperty("mode", mode);
        payload.addProperty("ruleset", ruleset);
        payload.addProperty("capacity", capacity);
        payload.addProperty("doubleElimination", doubleElimination);
        action("admin_start", payload);
    }

    public static void manualAdd(String name) {
        JsonObject payload = new JsonObject();
        payload.addProperty("name", name);
        action("admin_manual_add", payload);
    }

    public static void manualReplace(String oldPlayerId, String name) {
        JsonObject payload = new JsonObject();
        payload.addProperty("oldPlayerId", oldPlayerId);
        payload.addProperty("name", name);
        action("admin_manual_replace", payload);
    }

    public static void manualReroll() {
        confirm("Перемешать сетку", "Все результаты текущей ручной сетки будут сброшены. Продолжить?",
                () -> action("admin_manual_reroll", new JsonObject()));
    }

    public static void manualFinish() {
        confirm("Завершить ручной турнир", "Результат финала будет сохранён, а награды выданы. Продолжить?",
                () -> action("admin_manual_finish", new JsonObject()));
    }

    /**
     * The payload is built before the prompt and captured by the lambda; this override is always
     * sent as non-technical.
     */
    public static void manualOverride(String matchId, String winnerId) {
        JsonObject payload = new JsonObject();
        payload.addProperty("matchId", matchId);
        payload.addProperty("winnerId", winnerId);
        payload.addProperty("technical", false);
        confirm("Изменить победителя", "Зависимые результаты этой ветки будут сброшены. Продолжить?",
                () -> action("admin_resolve", payload));
    }

    public static void adminBots(int count) {
        JsonObject payload = new JsonObject();
        payload.addProperty("bots", count);
        confirm("Тренировочный турнир", "Запустить турнир с ботами?",
                () -> action("admin_start_bots", payload));
    }

    /**
     * The given string is both the action name and the envelope's action, sent with an empty
     * payload after confirmation.
     */
    public static void admin(String action, String title, String message) {
        confirm(title, message, () -> action(action, new JsonObject()));
    }

    /**
     * An empty matchId is sent when no match is named.
     */
    public static void resolve(String winnerId, boolean technical) {
        resolve("", winnerId, technical);
    }

    public static void resolve(String matchId, String winnerId, boolean technical) {
        JsonObject payload = new JsonObject();
        payload.addProperty("matchId", matchId);
        payload.addProperty("winnerId", winnerId);
        payload.addProperty("technical", technical);
        action("admin_resolve", payload);
    }

    public static void adminKick(String playerId, String playerName) {
        JsonObject payload = new JsonObject();
        payload.addProperty("playerId", playerId);
        confirm("Исключить участника", "Исключить «" + playerName + "» из турнира?",
                () -> action("admin_kick", payload));
    }

    public static void selectMatch(String matchId) {
        JsonObject payload = new JsonObject();
        payload.addProperty("matchId", matchId);
        confirm("Выбрать матч", "Сделать этот матч текущим для подготовки и запуска?",
                () -> action("admin_select_match", payload));
    }

    public static void replayMatch(String matchId) {
        JsonObject payload = new JsonObject();
        payload.addProperty("matchId", matchId);
        confirm("Переиграть матч", "Остановить текущую попытку и вернуть эту же пару на ready-check?",
                () -> action("admin_match_replay", payload));
    }

    public static void testDraft() {
        confirm("Драфт с ботом", "Отмените активный турнир перед запуском. Запустить драфт против бота?",
                () -> action("admin_test_draft", new JsonObject()));
    }

    public static void testTournament() {
        confirm("Тренировочный турнир",
                "Запустить минутный турнир с ботами без наград и рейтинга?",
                () -> action("admin_test_tournament", new JsonObject()));
    }

    /**
     * The preview lasts 30 s; started at t=1000 ms, the deadline is 31000.
     */
    public static void showReadyCheckPreview() {
        readyPreview = true;
        readyPreviewStartedAt = System.currentTimeMillis();
        readyPreviewDeadlineAt = readyPreviewStartedAt + 30_000L;
        changed();
    }

    public static void dismissReadyCheckPreview() {
        readyPreview = false;
        changed();
    }

    /**
     * Expires lazily on read: the first call after the deadline resets the flag without notifying
     * listeners.
     */
    public static boolean readyCheckPreviewVisible() {
        if (readyPreview && System.currentTimeMillis() >= readyPreviewDeadlineAt) {
            readyPreview = false;
        }
        return readyPreview;
    }

    /**
     * Fakes a snapshot in the server's shape: one round holding one ready_check match, with the
     * viewer as p1. The ids match activeMatch and viewerId, so code that walks rounds finds it.
     */
    public static JsonObject readyCheckPreviewSnapshot() {
        JsonObject preview = new JsonObject();
        preview.addProperty("viewerId", "preview-viewer");
        preview.addProperty("activeMatch", "preview-match");
        preview.addProperty("stageStartedAt", readyPreviewStartedAt);
        preview.addProperty("stageDeadlineAt", readyPreviewDeadlineAt);
        JsonArray rounds = new JsonArray();
        JsonObject round = new JsonObject();
        JsonArray matches = new JsonArray();
        JsonObject match = new JsonObject();
        match.addProperty("id", "preview-match");
        match.addProperty("status", "ready_check");
        match.addProperty("p1Id", "preview-viewer");
        match.addProperty("p1", "Вы");
        match.addProperty("p2Id", "preview-opponent");
        match.addProperty("p2", "Бот");
        matches.add(match);
        round.add("matches", matches);
        rounds.add(round);
        preview.add("rounds", rounds);
        return preview;
    }

    /**
     * Returns a deep copy, so callers cannot change the stored snapshot.
     */
    public static JsonObject snapshot() {
        return snapshot.deepCopy();
    }

    /**
     * Empty array when the snapshot has no leaderboard.
     */
    public static JsonArray leaderboard() {
        return snapshot.has("tournamentLeaderboard") ? snapshot.getAsJsonArray("tournamentLeaderboard").deepCopy() : new JsonArray();
    }

    public static JsonObject team() {
        return team;
    }

    public static boolean busy() {
        return busy;
    }

    public static boolean draftPickPending() {
        return !pendingDraftToggle.isEmpty();
    }

    public static String notice() {
        return notice;
    }

    public static String error() {
        return error;
    }

    public static String registrationError() {
        return registrationError;
    }

    public static void dismissRegistrationError() {
        registrationError = "";
        changed();
    }

    public static long feedbackStartedAt() {
        return feedbackStartedAt;
    }

    public static long feedbackExpiresAt() {
        return feedbackExpiresAt;
    }

    public static String confirmationTitle() {
        return confirmationTitle;
    }

    public static String confirmationMessage() {
        return confirmationMessage;
    }

    public static boolean hasConfirmation() {
        return confirmationAction != null;
    }

    /**
     * True only if the phase is RUNNING and the viewer is not yet ready. activeMatch and viewerId
     * must be non-blank and the match not locally dismissed. Some match with that id must be in
     * ready_check with the viewer as p1 or p2, and stageDeadlineAt must still lie ahead; a missing
     * deadline gives false.
     */
    public static boolean readyCheckPending() {
        if (!"RUNNING".equals(text(snapshot, "phase")) || (snapshot.has("viewerReady") && snapshot.get("viewerReady").getAsBoolean())) {
            return false;
        }
        String active = text(snapshot, "activeMatch");
        String viewer = text(snapshot, "viewerId");
        if (active.isBlank()) {
            return false;
        }
        if (active.equals(locallyDismissedReadyMatch) || viewer.isBlank()) {
            return false;
        }
        for (JsonObject match : allMatches(snapshot)) {
            if (active.equals(text(match, "id")) && "ready_check".equals(text(match, "status"))
                    && (viewer.equals(text(match, "p1Id")) || viewer.equals(text(match, "p2Id")))) {
                return snapshot.has("stageDeadlineAt") && snapshot.get("stageDeadlineAt").getAsLong() > System.currentTimeMillis();
            }
        }
        return false;
    }

    /**
     * A missing endsAt yields false, as does a confirmed draft or a "draft" value that is not an
     * object.
     */
    public static boolean draftPending() {
        if (!"DRAFT".equals(text(snapshot, "phase")) || !snapshot.has("draft") || !snapshot.get("draft").isJsonObject()) {
            return false;
        }
        JsonObject draft = snapshot.getAsJsonObject("draft");
        return (!draft.has("confirmed") || !draft.get("confirmed").getAsBoolean())
                && draft.has("endsAt") && draft.get("endsAt").getAsLong() > System.currentTimeMillis();
    }

    /**
     * The prompt is cleared before the action runs, so the action can stage a new confirmation
     * without it being wiped.
     */
    public static void approveConfirmation() {
        Runnable runnable = confirmationAction;
        cancelConfirmation();
        if (runnable != null) {
            runnable.run();
        }
    }

    public static void cancelConfirmation() {
        confirmationAction = null;
        confirmationTitle = "";
        confirmationMessage = "";
        changed();
    }

    /**
     * Also called by the dismissLater timers once their token is still the latest.
     */
    public static void dismissFeedback() {
        notice = "";
        error = "";
        feedbackStartedAt = 0;
        feedbackExpiresAt = 0;
        changed();
    }

    public static void listen(Runnable listener) {
        LISTENERS.add(listener);
    }

    public static void unlisten(Runnable listener) {
        LISTENERS.remove(listener);
    }

    /**
     * cancelConfirmation runs last, so the listeners are notified once, for the whole reset.
     */
    public static void clear() {
        snapshot = new JsonObject();
        team = new JsonObject();
        busy = false;
        pending = "";
        pendingAction = "";
        pendingDraftToggle = "";
        registrationError = "";
        notice = "";
        error = "";
        readyPreview = false;
        locallyDismissedReadyMatch = "";
        cancelConfirmation();
    }

    private static void action(String action, JsonObject payload) {
        sendRaw(action, payload, true);
    }

    /**
     * Returns the request id, or "" when the channel cannot send, after showing an error. The
     * revision is -1 until a snapshot with one has arrived.
     */
    private static String sendRaw(String action, JsonObject payload, boolean lockInterface) {
        if (!ClientPlayNetworking.canSend(TournamentUiPayload.TYPE)) {
            LOGGER.warn("Нельзя отправить {}: канал CobbleTuriki недоступен", action);
            showError("Серверный мод турниров недоступен");
            return "";
        }
        JsonObject root = new JsonObject();
        String requestId = UUID.randomUUID().toString();
        root.addProperty("protocolVersion", 3);
        root.addProperty("requestId", requestId);
        root.addProperty("action", action);
        root.addProperty("revision", snapshot.has("revision") ? snapshot.get("revision").getAsLong() : -1L);
        root.add("payload", payload);
        // Only admin actions are logged with their payload.
        if (action.startsWith("admin_")) {
            LOGGER.info("Отправка {} requestId={} revision={} payload={}", action, requestId, root.get("revision"), payload);
        }
        // The lock is set and announced before sending, so the interface is already disabled when
        // a fast reply arrives.
        if (lockInterface) {
            busy = true;
            pending = requestId;
            pendingAction = action;
            changed();
        }
        ClientPlayNetworking.send(new TournamentUiPayload(GSON.toJson(root).getBytes(StandardCharsets.UTF_8)));
        if (lockInterface) {
            // The timeout does nothing if a result or snapshot already cleared busy, or if a newer
            // locked request replaced pending.
            CompletableFuture.delayedExecutor(8, TimeUnit.SECONDS)
                    .execute(() -> class_310.method_1551().execute(() -> {
                        if (busy && requestId.equals(pending)) {
                            busy = false;
                            pending = "";
                            showError("Сервер турниров не ответил");
                        }
                    }));
        }
        return requestId;
    }

    /**
     * A second call replaces the first; only one prompt exists at a time.
     */
    private static void confirm(String title, String message, Runnable runnable) {
        confirmationTitle = title;
        confirmationMessage = message;
        confirmationAction = runnable;
        changed();
    }

    /**
     * Blank messages are ignored, so a success with no text leaves the earlier feedback in place.
     */
    private static void showNotice(String message) {
        if (message == null || message.isBlank()) {
            return;
        }
        notice = message;
        error = "";
        feedbackStartedAt = System.currentTimeMillis();
        feedbackExpiresAt = feedbackStartedAt + 5_000L;
        TournamentHudRenderer.push(message, false);
        changed();
        dismissLater();
    }

    private static void showError(String message) {
        // A blank message falls back to a generic text, so an error never shows empty.
        error = message.isBlank() ? "Не удалось выполнить действие" : message;
        notice = "";
        feedbackStartedAt = System.currentTimeMillis();
        // The expiry field says 6 seconds for errors and 5 for notices, and dismissLater clears
        // each once its expiry is reached.
        feedbackExpiresAt = feedbackStartedAt + 6_000L;
        TournamentHudRenderer.push(error, true);
        changed();
        dismissLater();
    }

    /**
     * The delay is the computed span, 5000 or 6000 ms. For example, a notice followed by an error
     * 2 s later gets tokens 1 and 2; the first timer sees 1 != 2 and does nothing, so the error
     * stays its full 6 s.
     */
    private static void dismissLater() {
        long token = ++feedbackToken;
        CompletableFuture.delayedExecutor(feedbackExpiresAt - feedbackStartedAt, TimeUnit.MILLISECONDS).execute(() -> class_310.method_1551().execute(() -> {
            if (token == feedbackToken) {
                dismissFeedback();
            }
        }));
    }

    /**
     * Screens are chosen in priority order: an active battle closes the tournament screens; a
     * pending draft opens DraftScreen; otherwise a stale DraftScreen finishes; then the ready
     * check is handled the same way. The live screen is never replaced, and the current screen is
     * passed as the parent.
     */
    private static void updateMandatoryScreen() {
        class_310 client = class_310.method_1551();
        client.execute(() -> {
            // Does nothing while field_1724 is null.
            if (client.field_1724 == null) {
                return;
            }
            class_437 current = client.field_1755;
            if (viewerInActiveBattle()) {
                if (current instanceof ReadyCheckScreen || current instanceof DraftScreen || current instanceof TournamentLiveScreen) {
                    client.method_1507(null);
                }
                return;
            }
            if (draftPending()) {
                if (!(current instanceof DraftScreen) && !(current instanceof TournamentLiveScreen)) {
                    client.method_1507(new DraftScreen(current));
                }
                return;
            }
            if (current instanceof DraftScreen draftScreen) {
                draftScreen.finishSilently();
                return;
            }
            if (readyCheckPending()) {
                if (!(current instanceof ReadyCheckScreen) && !(current instanceof TournamentLiveScreen)) {
                    client.method_1507(new ReadyCheckScreen(current));
                }
                return;
            }
            if (current instanceof ReadyCheckScreen readyScreen) {
                readyScreen.finishSilently();
            }
        });
    }

    /**
     * The first match with the active id and battle_active status decides whether the viewer is
     * one of its two players.
     */
    private static boolean viewerInActiveBattle() {
        String active = text(snapshot, "activeMatch");
        String viewer = text(snapshot, "viewerId");
        if (active.isBlank() || viewer.isBlank()) {
            return false;
        }
        for (JsonObject match : allMatches(snapshot)) {
            if (active.equals(text(match, "id")) && "battle_active".equals(text(match, "status"))) {
                return viewer.equals(text(match, "p1Id")) || viewer.equals(text(match, "p2Id"));
            }
        }
        return false;
    }

    /**
     * The first match with that id decides, whatever its status.
     */
    private static boolean isReadyCheckMatch(JsonObject root, String active) {
        for (JsonObject match : allMatches(root)) {
            if (active.equals(text(match, "id"))) {
                return "ready_check".equals(text(match, "status"));
            }
        }
        return false;
    }

    /**
     * Flattens "rounds", "lowerRounds" and "finals" in that order. It skips values that are not
     * arrays, rounds that are not objects or have no "matches", and entries that are not objects.
     * A "matches" value that is not an array makes getAsJsonArray throw.
     */
    private static List<JsonObject> allMatches(JsonObject root) {
        List<JsonObject> matches = new ArrayList<>();
        for (String key : List.of("rounds", "lowerRounds", "finals")) {
            if (!root.has(key) || !root.get(key).isJsonArray()) {
                continue;
            }
            for (JsonElement roundElement : root.getAsJsonArray(key)) {
                if (!roundElement.isJsonObject() || !roundElement.getAsJsonObject().has("matches")) {
                    continue;
                }
                for (JsonElement matchElement : roundElement.getAsJsonObject().getAsJsonArray("matches")) {
                    if (matchElement.isJsonObject()) {
                        matches.add(matchElement.getAsJsonObject());
                    }
                }
            }
        }
        return matches;
    }

    /**
     * Listeners run synchronously on the calling thread, in registration order.
     */
    private static void changed() {
        for (Runnable listener : LISTENERS) {
            listener.run();
        }
    }

    /**
     * A missing key or JSON null gives ""; an object or array value makes getAsString throw.
     */
    private static String text(JsonObject root, String key) {
        return root.has(key) && !root.get(key).isJsonNull() ? root.get(key).getAsString() : "";
    }
}
