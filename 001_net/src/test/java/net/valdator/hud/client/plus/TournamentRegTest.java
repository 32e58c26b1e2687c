/*
 * Feeds cobbleplus:ui JSON through packet, which ticks once after each line, and checks
 * TournamentRegClientState, the screen in class_310.method_1551().field_1755, the last outgoing
 * request and the clipboard of field_1774. register joins and clears only the registration state.
 * The sent log and the screen are not reset, so lastSent reads just the newest entry.
 */
package net.valdator.hud.client.plus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.game.Game;
import standin.game.Server;
import standin.test.InGame;

/** Tournament registration through the CobblePlus channel as the entrypoint registers it. */
@ExtendWith(InGame.class)
class TournamentRegTest {
    /** A world joined with what the entrypoint registered, the registration state cleared. */
    private static void register() {
        Server.line("join");
        TournamentRegClientState.INSTANCE.clear();
    }

    private static void packet(String json) {
        // Only the channel prefix is added, so callers write the whole JSON object, "v":1
        // included.
        Server.line("cobbleplus:ui " + json);
        Game.tick();
    }

    private static String lastSent() {
        List<String> sent = Server.sent();
        // An empty log gives "" instead of an index error, so the startsWith check fails with its
        // own message.
        return sent.isEmpty() ? "" : sent.get(sent.size() - 1);
    }

    @Test
    void showOpensTheRegistrationScreenWithItsStateAndNicksGoToTheClipboard() {
        register();
        // tr.state arrives before tr.show, so the screen opens on state that is already stored.
        // counts is read into separate getters, so counts.approved 2 becomes getApproved() 2.
        packet("{\"v\":1,\"t\":\"tr.state\",\"admin\":true,\"tournament\":{\"id\":\"t7\",\"format\":\"1v1\",\"day\":\"суббота\","
                + "\"time\":\"18:00\",\"open\":true},\"counts\":{\"pending\":1,\"approved\":2,\"rejected\":0},"
                + "\"me\":{\"id\":\"a1\",\"name\":\"Player\",\"status\":\"pending\",\"attempt\":1,\"party\":[{\"name\":\"Пикачу\",\"level\":50,\"preview\":\"pikachu\"}]},"
                + "\"applications\":[{\"id\":\"a2\",\"name\":\"Bob\",\"status\":\"approved\"}],\"canSubmit\":false,\"canCancel\":true}");
        packet("{\"v\":1,\"t\":\"tr.show\",\"admin\":true}");
        // tr.show with admin true opens TournamentRegScreen and sets getAdminMode.
        assertInstanceOf(TournamentRegScreen.class, class_310.method_1551().field_1755);
        Game.frame();
        TrState state = TournamentRegClientState.INSTANCE.getState();
        assertEquals("t7", state.getTournament().getId());
        assertEquals(2, state.getApproved());
        assertEquals("Пикачу", state.getMe().getParty().get(0).getName());
        assertEquals("Bob", state.getApplications().get(0).getName());
        assertTrue(TournamentRegClientState.INSTANCE.getAdminMode());
        // Opening the screen sends a tr.open request; only its prefix is checked, so any fields
        // after "a" may change.
        assertTrue(lastSent().startsWith("C2S cobbleplus:ui {\"a\":\"tr.open\""), lastSent());

        // The Java "\\n" is a JSON escape that decodes to a real newline, giving the two-line
        // "Player\nBob".
        packet("{\"v\":1,\"t\":\"tr.nicks\",\"text\":\"Player\\nBob\"}");
        assertEquals("Player\nBob", class_310.method_1551().field_1774.getClipboard());
        packet("{\"v\":1,\"t\":\"tr.nicks\",\"text\":\" \"}");
        // A tr.nicks whose text is only a space leaves the earlier clipboard contents in place.
        assertEquals("Player\nBob", class_310.method_1551().field_1774.getClipboard());
    }

    @Test
    void accessWithoutBackendFallsBackAndAStateWithoutTournamentHoldsNone() {
        register();
        packet("{\"v\":1,\"t\":\"tr.access\",\"open\":true,\"online\":true}");
        // With no backend field, the access reply defaults backend to "tournament".
        assertEquals("tournament", TournamentRegClientState.INSTANCE.getAccess().getBackend());
        assertTrue(TournamentRegClientState.INSTANCE.getServerVisible());
        packet("{\"v\":1,\"t\":\"tr.access\",\"open\":true}");
        // The same message without online makes getServerVisible false, so visibility needs online
        // as well as open.
        assertFalse(TournamentRegClientState.INSTANCE.getServerVisible());
        packet("{\"v\":1,\"t\":\"tr.state\",\"counts\":{\"pending\":3}}");
        // A tr.state with no tournament object stores null for it, and the counts it does carry
        // are still read, here pending 3.
        assertEquals(null, TournamentRegClientState.INSTANCE.getState().getTournament());
        assertEquals(3, TournamentRegClientState.INSTANCE.getState().getPending());
    }
}
