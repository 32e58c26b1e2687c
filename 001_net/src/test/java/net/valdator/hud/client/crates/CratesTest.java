/*
 * Drives the crate UI with server lines on the cubenetcrates:ui channel, then checks
 * CratesClientState, the screen it opens and the requests it sends. open() builds the state both
 * tests start from: a catalogue of two cases, plus the prize list of the first case. HEAD and CASE
 * are string fragments spliced into each packet.
 */
package net.valdator.hud.client.crates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.game.Game;
import standin.game.Server;
import standin.test.InGame;

/** Cases: the catalogue opens the screen, a case shows its prizes, a spin runs to its winner. */
@ExtendWith(InGame.class)
class CratesTest {
    /**
     * Each packet starts with this prefix, and the caller supplies the closing brace, so HEAD plus
     * a body must end with "}".
     */
    private static final String HEAD = "cubenetcrates:ui {\"version\":2,\"previewOnly\":false,";
    private static final String CASE = "\"id\":\"legendary\",\"name\":\"Легендарный кейс\",\"keyItem\":\"minecraft:tripwire_hook\","
            + "\"keyModelData\":1,\"prizeCount\":2,\"owned\":3";

    private static void open() {
        Server.line("join");
        Game.tick();
        // Clearing after the join tick drops whatever the join left, so the catalogue below is the
        // only data.
        CratesClientState.INSTANCE.clear();
        Server.line(HEAD + "\"kind\":\"catalog\",\"siteAvailable\":true,\"crates\":[{" + CASE + "},"
                + "{\"id\":\"mega\",\"name\":\"Мега кейс\",\"keyItem\":\"minecraft:tripwire_hook\",\"keyModelData\":2,\"prizeCount\":1,\"owned\":0}]}");
        // The case message repeats the legendary case with its two prizes, and they attach to the
        // first crate, which is the one the test indexes later.
        Server.line(HEAD + "\"kind\":\"case\",\"case\":{" + CASE + ",\"prizes\":["
                + "{\"index\":0,\"name\":\"Мастербол\",\"item\":\"cobblemon:master_ball\",\"species\":\"\",\"amount\":1,\"rarity\":\"LEGENDARY\",\"chance\":2.5,\"modelData\":0},"
                + "{\"index\":1,\"name\":\"Редкая конфета\",\"item\":\"cobblemon:rare_candy\",\"species\":\"\",\"amount\":5,\"rarity\":\"COMMON\",\"chance\":97.5,\"modelData\":0}]}}");
        Game.tick();
    }

    @Test
    void catalogueOpensTheScreenAndASpinRunsToTheWinner() {
        open();
        assertInstanceOf(CratesPreviewScreen.class, class_310.method_1551().field_1755);
        CratesClientState state = CratesClientState.INSTANCE;
        assertEquals(2, state.getCrates().size());
        assertEquals(97.5, state.getCrates().get(0).getPrizes().get(1).getChance());
        Game.frame();

        Server.clearSent();
        // Legendary has owned 3, so a spin of 1 passes the local check and goes to the server.
        state.spin("legendary", 1, false);
        assertTrue(Server.sent().contains("C2S cubenetcrates:ui {\"action\":\"spin\",\"caseId\":\"legendary\"}"), Server.sent().toString());
        // The reply's stopIndex 4 lands on reel entry 0, matching winner 0, the first prize.
        Server.line(HEAD + "\"kind\":\"spin\",\"caseId\":\"legendary\",\"spinId\":\"s1\",\"reel\":[1,1,0,1,0,1],"
                + "\"stopIndex\":4,\"durationMs\":3000,\"winner\":0,\"winners\":[0]}");
        Game.tick();
        Game.frame();
        assertEquals("Мастербол", state.getCrates().get(0).getPrizes().get(state.getSpin().getWinner()).getName());
        assertTrue(state.shouldAnimateSpin("s1"));
        // Handling the reply resets the pending case id to the empty string.
        assertEquals("", state.getPendingCaseId());
    }

    @Test
    void refusedSpinsAndServerErrorsShowTheirMessage() {
        open();
        CratesClientState state = CratesClientState.INSTANCE;
        Server.clearSent();
        // Mega has owned 0, so the spin is refused locally with an error. Asking legendary for 10
        // with 3 owned is refused as well, which is why nothing is sent.
        state.spin("mega", 1, false);
        assertEquals("Недостаточно ключей или сайт ключей недоступен", state.getError());
        state.spin("legendary", 10, false);
        assertTrue(Server.sent().isEmpty(), Server.sent().toString());

        // Winner 7 names a prize the case does not have, so the reply is rejected: no spin is kept
        // and the read error is shown.
        Server.line(HEAD + "\"kind\":\"spin\",\"caseId\":\"legendary\",\"spinId\":\"s2\",\"reel\":[7],\"stopIndex\":0,"
                + "\"durationMs\":0,\"winner\":7}");
        Game.tick();
        assertNull(state.getSpin());
        assertTrue(state.getError().startsWith("Не удалось прочитать ответ сервера"));

        // An error packet replaces the shown error with the server's own message.
        Server.line(HEAD + "\"kind\":\"error\",\"message\":\"Кейс временно закрыт\"}");
        Game.tick();
        Game.frame();
        assertEquals("Кейс временно закрыт", state.getError());
    }
}
