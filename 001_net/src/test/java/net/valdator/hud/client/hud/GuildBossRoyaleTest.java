/*
 * Sends guild boss channel messages and checks both the HUD and the screens they drive. Each test
 * first calls start, which resets the world, the boss HUD and the sent log. The boss test covers a
 * "state" message that brings up the in-range panel, a "screen" message that opens GuildBossScreen
 * and stores info, and a banner followed by "off" that hides the panel while the banner still
 * draws. The royale test covers the registration HUD, RoyaleScreen with its copy buttons, and a
 * rules message arriving just before "royale_off".
 */
package net.valdator.hud.client.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_310;
import net.minecraft.class_746;
import net.valdator.hud.client.ScreenInputKt;
import net.valdator.hud.client.plus.GuildBossInfoState;
import net.valdator.hud.client.plus.GuildBossScreen;
import net.valdator.hud.client.plus.RoyaleScreen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.game.Game;
import standin.game.GameGraphics;
import standin.game.Server;
import standin.test.InGame;

/** The guild boss event and the battle royale, both on the guild boss channel. */
@ExtendWith(InGame.class)
class GuildBossRoyaleTest {
    /**
     * The prefix ends in a comma after "v":1, so each message appends its remaining fields and the
     * closing brace itself.
     */
    private static final String CH = "valdator:guild_boss {\"v\":1,";

    /** A fresh world, with what the entrypoint registered for the guild boss channel and the HUD. */
    private static class_746 start() {
        HudSetup.freshWorld();
        GuildBossHud.clear();
        Server.clearSent();
        return class_310.method_1551().field_1724;
    }

    @Test
    void theBossPanelShowsInRangeAndTheScreenOpens() throws InterruptedException {
        class_746 p = start();
        // The zone is centred on the player's own truncated coordinates in the player's dimension,
        // so a radius of 32 puts the player inside it.
        String at = "\"x\":" + (int) p.method_23317() + ",\"y\":" + (int) p.method_23318() + ",\"z\":" + (int) p.method_23321();
        String dim = p.method_37908().method_27983().method_29177().toString();
        Server.line(CH + "\"t\":\"state\",\"phase\":\"GATHERING\",\"boss\":\"mewtwo\",\"level\":70,\"hp\":1,\"left\":300,"
                + "\"needGuilds\":2,\"needPlayers\":3,\"eligible\":1,\"you\":\"g1\",\"guilds\":[{\"id\":\"g1\",\"inZone\":2}],"
                + at + ",\"dim\":\"" + dim + "\",\"radius\":32}");
        // This line repeats "v" with 2 after the prefix's 1; the test expects it to be ignored, so
        // the earlier state stays active.
        Server.line(CH + "\"v\":2,\"t\":\"off\"}");
        Game.tick();
        assertTrue(GuildBossHud.active(), "a packet of another version changes nothing");
        Game.frame();
        // The counters pair packet fields: eligible 1 with needGuilds 2 gives "1 из 2", and the
        // guild's inZone 2 with needPlayers 3 gives "2 из 3".
        assertTrue(GameGraphics.texts().contains("Гильдий собралось: 1 из 2"), GameGraphics.texts().toString());
        assertTrue(GameGraphics.texts().contains("Из вашей гильдии рядом: 2 из 3"));

        Server.line(CH + "\"t\":\"screen\",\"phase\":\"FIGHT\",\"left\":120,\"boss\":\"mewtwo\",\"hp\":0.5,\"hpMax\":1000,"
                + "\"x\":10,\"y\":64,\"z\":-5,\"top\":[{\"name\":\"Steve\",\"kills\":3}]}");
        Game.tick();
        assertInstanceOf(GuildBossScreen.class, class_310.method_1551().field_1755);
        assertEquals(-5, GuildBossInfoState.INSTANCE.getInfo().getZ());
        Game.frame();
        // The info command is checked only after a frame has drawn the opened screen.
        assertTrue(Server.sent().contains("CMD guildboss info"), Server.sent().toString());

        // Closing the screen first means the banner and the off message arrive with no screen
        // open.
        class_310.method_1551().method_1507(null);
        Server.line(CH + "\"t\":\"banner\",\"title\":\"Босс пал\",\"subtitle\":\"Победа\",\"color\":16711680}");
        Server.line(CH + "\"t\":\"off\"}");
        Game.tick();
        assertFalse(GuildBossHud.active());
        HudSetup.frames(600);
        assertTrue(GameGraphics.texts().contains("Босс пал"), GameGraphics.texts().toString());
        // The off message removes the panel text while the banner sent just before it stays
        // visible.
        assertFalse(GameGraphics.texts().contains("Гильдий собралось: 1 из 2"));
    }

    @Test
    void theRoyaleHudAndScreenFollowTheServer() {
        start();
        // players 3 and need 8 become "Записалось: 3 из 8".
        Server.line(CH + "\"t\":\"royale\",\"phase\":\"REGISTRATION\",\"left\":125,\"players\":3,\"need\":8,\"joined\":false}");
        Game.tick();
        Game.frame();
        assertTrue(GameGraphics.texts().contains("КОРОЛЕВСКАЯ БИТВА"), GameGraphics.texts().toString());
        assertTrue(GameGraphics.texts().contains("Записалось: 3 из 8"));

        Server.line(CH + "\"t\":\"royale_screen\",\"phase\":\"RUNNING\",\"left\":600,\"alive\":5,\"status\":\"OUT\","
                + "\"points\":[{\"kind\":\"legend\",\"x\":1,\"y\":2,\"z\":3,\"left\":60}],\"events\":[{\"kind\":\"boss\",\"text\":\"Босс\",\"x\":4,\"y\":5,\"z\":6,\"ago\":3}]}");
        Game.tick();
        assertInstanceOf(RoyaleScreen.class, class_310.method_1551().field_1755);
        // status "OUT" in royale_screen is read as eliminated.
        assertTrue(RoyaleHud.INSTANCE.getState().getEliminated());
        Game.frame();
        // The rules have not arrived yet, so drawing the screen asks for them with "CMD br rules".
        assertTrue(Server.sent().contains("CMD br rules"), "the rules are asked for while not loaded");
        // Click positions are screen pixels passed to ScreenInputKt.click with button 0.
        ScreenInputKt.click(866, 75, 0);     // ТОЧКИ
        ScreenInputKt.click(1147, 206, 0);   // the point's «Копировать координаты»
        assertEquals("1 2 3", class_310.method_1551().field_1774.getClipboard(), "the point's button copies its coordinates");
        ScreenInputKt.click(1174, 305, 0);   // the feed row's «Копировать»
        assertEquals("4 5 6", class_310.method_1551().field_1774.getClipboard(), "the feed row's button copies its coordinates");
        // Two rows were copied, yet only one "Скопировано" is shown: the marker moves to the last
        // copied row.
        assertEquals(1, ScreenInputKt.shownTexts().stream().filter("Скопировано"::equals).count(), "only the last copied row says so");

        Server.line(CH + "\"t\":\"royale_rules\",\"checked\":true,\"teamOk\":false,\"reason\":\"Бан: mewtwo\"}");
        // Both lines are handled in one tick: the state is cleared while the rules just received
        // remain.
        Server.line(CH + "\"t\":\"royale_off\"}");
        Game.tick();
        Game.frame();
        assertNull(RoyaleHud.INSTANCE.getState());
        assertEquals("Бан: mewtwo", RoyaleHud.INSTANCE.getRules().get("reason").getAsString());
    }
}
