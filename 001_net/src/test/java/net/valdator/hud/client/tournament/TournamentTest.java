/*
 * Drives TournamentClientState with cobbleturiki:ui messages (snapshots carrying a revision,
 * results tied to a requestId, malformed text) and checks the requests it sends, its busy and
 * pending flags, its two error fields and the screen it opens or closes. register joins only when
 * not yet joined, then clears the state, the screen and the sent log. packet ticks twice after
 * each line. lastRequest parses the newest request on this channel, and running builds a RUNNING
 * snapshot in which the viewer "me" plays the active match against "bob".
 */
package net.valdator.hud.client.tournament;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import net.minecraft.class_310;
import net.valdator.hud.client.hud.HudBanner;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.game.Game;
import standin.game.Server;
import standin.test.InGame;

/** The tournament channel as the entrypoint registers it, and the snapshot/revision rules of the state. */
@ExtendWith(InGame.class)
class TournamentTest {
    /**
     * The trailing space separates the channel from the JSON, and lastRequest counts it in
     * CHANNEL.length() when cutting the prefix.
     */
    private static final String CHANNEL = "cobbleturiki:ui ";

    /** A world joined with what the entrypoint registered, the state and screen cleared. */
    private static void register() {
        // Server.joined() keeps a second join line from being sent to a session that is already
        // joined.
        if (!Server.joined()) {
            Server.line("join");
        }
        Game.tick();
        TournamentClientState.clear();
        class_310.method_1551().method_1507(null);
        Server.clearSent();
    }

    private static void packet(String json) {
        Server.line(CHANNEL + json);
        Game.tick();
        Game.tick();
    }

    /** The last request the mod sent on the tournament channel. */
    private static JsonObject lastRequest() {
        List<String> sent = Server.sent();
        // Searching from the end returns the newest matching request; entries on other channels
        // are skipped.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).startsWith("C2S " + CHANNEL)) {
                // The substring skips "C2S " (4 characters) and then the channel with its space,
                // leaving only the JSON object.
                return JsonParser.parseString(sent.get(i).substring(4 + CHANNEL.length())).getAsJsonObject();
            }
        }
        // With no request on this channel the result is null, so a caller's .get throws.
        return null;
    }

    private static String match(String id, String status, String p1Id, String p2Id) {
        // Each player's display name is set equal to its id, so "me" names the viewer in both
        // fields.
        return "{\"id\":\"" + id + "\",\"status\":\"" + status + "\",\"p1Id\":\"" + p1Id + "\",\"p1\":\"" + p1Id
                + "\",\"p2Id\":\"" + p2Id + "\",\"p2\":\"" + p2Id + "\"}";
    }

    private static String running(int revision, String status, String matchId) {
        // The stage deadline is one minute ahead of the current time, so it has not passed while
        // the test runs.
        long deadline = System.currentTimeMillis() + 60_000;
        // The first round holds the given match with the viewer against bob plus a finished m2;
        // the second round holds m3, waiting, with empty player ids.
        return "{\"type\":\"snapshot\",\"phase\":\"RUNNING\",\"revision\":" + revision + ",\"registered\":true,"
                + "\"viewerId\":\"me\",\"activeMatch\":\"" + matchId + "\",\"stageDeadlineAt\":" + deadline
                + ",\"rounds\":[{\"matches\":[" + match(matchId, status, "me", "bob") + "," + match("m2", "finished", "cat", "dan")
                + "]},{\"matches\":[" + match("m3", "waiting", "", "") + "]}]}";
    }

    @Test
    void joinGreetsAndAnOpenSnapshotShowsTheLiveBracket() {
        register();
        Server.line("leave");
        Server.line("join");
        Game.tick();
        Game.tick();
        // After leave and join with a cleared state, the client greets with hello and revision -1,
        // since no snapshot has been seen yet.
        assertEquals("hello", lastRequest().get("action").getAsString());
        assertEquals(-1, lastRequest().get("revision").getAsInt());

        // "open":true is spliced in right after the type, and this is what opens
        // TournamentLiveScreen for a RUNNING snapshot.
        packet(running(7, "arena_preparation", "m1").replace("{\"type\":\"snapshot\",", "{\"type\":\"snapshot\",\"open\":true,"));
        assertInstanceOf(TournamentLiveScreen.class, class_310.method_1551().field_1755);
        Game.frame();
        TournamentClientState.spectate();
        assertEquals("spectate", lastRequest().get("action").getAsString());
        // spectate sends the revision of the last snapshot, here 7.
        assertEquals(7, lastRequest().get("revision").getAsInt());
    }

    @Test
    void anySnapshotUnlocksThePendingRequestAndAFailedJoinIsARegistrationError() {
        register();
        TournamentClientState.join();
        TournamentClientState.approveConfirmation();
        // approveConfirmation sends the join with a requestId and sets busy until an answer
        // arrives.
        assertTrue(TournamentClientState.busy());
        String requestId = lastRequest().get("requestId").getAsString();
        // A failed result carrying that requestId goes to registrationError and leaves error
        // empty.
        packet("{\"type\":\"result\",\"requestId\":\"" + requestId + "\",\"ok\":false,\"message\":\"Команда не готова\"}");
        assertFalse(TournamentClientState.busy());
        assertEquals("Команда не готова", TournamentClientState.registrationError());
        assertEquals("", TournamentClientState.error());

        TournamentClientState.spectate();
        assertTrue(TournamentClientState.busy());
        // The snapshot carries no requestId, yet it still clears busy.
        packet(running(3, "arena_preparation", "m1"));
        assertFalse(TournamentClientState.busy());
        // A failed result without a requestId is reported through error.
        packet("{\"type\":\"result\",\"ok\":false,\"message\":\"Матч уже начался\"}");
        assertEquals("Матч уже начался", TournamentClientState.error());
        packet("not json");
        // Text that is not JSON replaces error with this fixed message.
        assertEquals("Получен повреждённый ответ турнира", TournamentClientState.error());
    }

    @Test
    void draftSnapshotBringsTheDraftAndOneToggleIsInFlightAtATime() {
        register();
        long endsAt = System.currentTimeMillis() + 60_000;
        packet("{\"type\":\"snapshot\",\"phase\":\"DRAFT\",\"revision\":4,\"registered\":true,\"viewerId\":\"me\",\"draft\":{\"confirmed\":false,"
                + "\"endsAt\":" + endsAt + ",\"picks\":1,\"pool\":[{\"species\":\"pikachu\",\"name\":\"Пикачу\"},{\"species\":\"eevee\"}]}}");
        // A DRAFT snapshot with a draft object opens DraftScreen.
        assertInstanceOf(DraftScreen.class, class_310.method_1551().field_1755);
        Game.frame();

        TournamentClientState.toggleDraftPick(1);
        JsonObject toggle = lastRequest();
        assertEquals("draft_toggle", toggle.get("action").getAsString());
        assertEquals(1, toggle.getAsJsonObject("payload").get("index").getAsInt());
        // The toggle carries the index in payload and the snapshot's revision 4.
        assertEquals(4, toggle.get("revision").getAsInt());
        TournamentClientState.toggleDraftPick(0);
        TournamentClientState.confirmDraft();
        // While the toggle is unanswered, a second toggle and a confirm send nothing, so the last
        // request is still the first toggle.
        assertEquals(toggle, lastRequest());

        // The failed result for that requestId clears draftPickPending and shows its message in
        // error, after which confirm can go out.
        packet("{\"type\":\"result\",\"requestId\":\"" + toggle.get("requestId").getAsString() + "\",\"ok\":false,\"message\":\"Уже выбран\"}");
        assertFalse(TournamentClientState.draftPickPending());
        assertEquals("Уже выбран", TournamentClientState.error());
        TournamentClientState.confirmDraft();
        assertEquals("draft_confirm", lastRequest().get("action").getAsString());

        packet(running(5, "arena_preparation", "m1"));
        // A RUNNING snapshot past the draft leaves field_1755 null, closing DraftScreen.
        assertNull(class_310.method_1551().field_1755);
    }

    @Test
    void readyCheckOpensForTheViewerAndADeclineHoldsOnlyForThatMatch() {
        register();
        packet(running(8, "ready_check", "m1"));
        // ready_check with the viewer in the active match opens ReadyCheckScreen.
        assertInstanceOf(ReadyCheckScreen.class, class_310.method_1551().field_1755);
        Game.frame();

        TournamentClientState.declineReadyCheck();
        assertEquals("ready_decline", lastRequest().get("action").getAsString());
        packet(running(9, "ready_check", "m1"));
        // After a decline, a newer ready_check for the same match m1 does not reopen the screen.
        assertNull(class_310.method_1551().field_1755);

        packet(running(10, "ready_check", "m4"));
        // A ready_check for another match, m4, opens the screen again, so the decline is
        // remembered per match id.
        assertInstanceOf(ReadyCheckScreen.class, class_310.method_1551().field_1755);
        TournamentClientState.acceptReadyCheck();
        assertEquals("ready", lastRequest().get("action").getAsString());
        packet(running(11, "battle_active", "m4"));
        // Moving to battle_active closes the ready-check screen.
        assertNull(class_310.method_1551().field_1755);
    }

    @Test
    void idleSnapshotsThatStillNameTheLastWinnerDoNotRepeatItsNotice() {
        register();
        packet(running(12, "battle_active", "m1").replace("\"registered\":true,", "\"registered\":true,\"lastWinner\":\"cat\","));
        // Revisions 12 and 13 already name lastWinner cat before the banner is cleared.
        packet("{\"type\":\"snapshot\",\"phase\":\"IDLE\",\"revision\":13,\"registered\":true,\"viewerId\":\"me\",\"lastWinner\":\"cat\"}");
        HudBanner.clear();
        // Since HudBanner was cleared just before, any banner seen now could only come from
        // revision 14.
        packet("{\"type\":\"snapshot\",\"phase\":\"IDLE\",\"revision\":14,\"registered\":true,\"viewerId\":\"me\",\"lastWinner\":\"cat\"}");
        for (int i = 0; i < 3; i++) {
            Game.frame();
        }
        // Three frames give a banner time to be drawn; getBottom staying 0 shows none was added.
        assertEquals(0, HudBanner.INSTANCE.getBottom(), "the winner was announced once already");
    }
}
