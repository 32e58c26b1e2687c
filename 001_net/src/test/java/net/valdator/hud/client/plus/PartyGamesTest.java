/*
 * Exercises the party-game client on the event channel. ev.show frames open a game's screen, and
 * state frames fill EventClient.INSTANCE's data, keyed by frame type. The action objects, or the
 * kit functions, then send votes and host commands. join() resets the screen, EventClient, GameHud
 * and the sent log. ev() wraps a frame in the version-1 envelope and runs a tick and a frame.
 * sent(action) finds the last outgoing frame with that action, so calling it alone asserts that
 * the frame went out. The last test checks that the HUD bars drop out once their data is stale.
 */
package net.valdator.hud.client.plus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.lang.reflect.Field;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.valdator.hud.client.hud.GameHud;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.game.Game;
import standin.game.GameGraphics;
import standin.game.Server;
import standin.test.InGame;

/** Hosted party games and the event HUD bars, driven through the event channel. */
@ExtendWith(InGame.class)
class PartyGamesTest {
    /**
     * Three players shared by several states: the first has votes and voters, and the third is
     * dead and carries a nick that differs from its name.
     */
    private static final String PLAYERS = "\"players\":[{\"id\":\"a\",\"name\":\"Alex\",\"alive\":true,\"votes\":1,\"voters\":[\"Bo\"]},"
            + "{\"id\":\"b\",\"name\":\"Bo\",\"alive\":true},{\"id\":\"c\",\"name\":\"Cy\",\"alive\":false,\"nick\":\"cy_nick\"}]";

    /** A fresh world, with what the entrypoint registered. */
    private static void join() {
        Server.line("join");
        Game.tick();
        class_310.method_1551().method_1507(null);
        EventClient.INSTANCE.clear();
        GameHud.clear();
        Server.clearSent();
    }

    private static void ev(String json) {
        Server.line("cobbleplus:event_ui {\"v\":1," + json + "}");
        Game.tick();
        Game.frame();
    }

    private static class_437 screen() {
        return class_310.method_1551().field_1755;
    }

    /** The last frame sent with that action. */
    private static JsonObject sent(String action) {
        JsonObject found = null;
        for (String line : Server.sent()) {
            if (!line.startsWith("C2S cobbleplus:event_ui ")) continue;
            JsonObject o = JsonParser.parseString(line.substring("C2S cobbleplus:event_ui ".length())).getAsJsonObject();
            // Reads "a" from every frame on the channel, so each outgoing frame is expected to
            // carry one.
            if (o.get("a").getAsString().equals(action)) found = o;
        }
        if (found == null) throw new AssertionError(action + " not in " + Server.sent());
        return found;
    }

    /**
     * Every object gets the name "Bo", whatever its id. Tests that expect "Bo" in a sent field are
     * therefore checking that the field was taken from the name.
     */
    private static JsonObject player(String id) {
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("name", "Bo");
        return p;
    }

    @Test
    void mafiaOpensFillsAndSendsTheVoteAndTheHostTools() {
        join();
        ev("\"t\":\"ev.show\",\"game\":\"mafia\",\"page\":\"host\"");
        assertInstanceOf(MafiaScreen.class, screen());
        // Opening the mafia screen sends mafia.open by itself, before any state arrives.
        sent("mafia.open");
        ev("\"t\":\"mafia.state\",\"phase\":\"VOTING\",\"running\":true,\"host\":true,\"me\":{\"in\":true,\"alive\":true,\"role\":\"Мафия\",\"evil\":true},"
                + PLAYERS + ",\"roles\":[{\"id\":\"doc\",\"name\":\"Доктор\",\"count\":1,\"custom\":true},{\"id\":\"civ\",\"name\":\"Мирный\",\"civilian\":true}]");
        assertEquals("VOTING", EventClient.INSTANCE.getData().get("mafia.state").get("phase").getAsString());
        new VoteAction(player("b")).invoke();
        assertEquals("b", sent("mafia.vote").get("target").getAsString());
        new KillAction(player("a")).invoke();
        new ReviveAction(player("c")).invoke();
        // The remove click comes from a kit function that returns the action rather than from an
        // action class, and it is invoked in the same way.
        PeoplePageRemoveClickKt.peopleRemoveClick(player("b")).invoke();
        assertEquals("a", sent("mafia.h.kill").get("id").getAsString());
        assertEquals("c", sent("mafia.h.revive").get("id").getAsString());
        assertEquals("b", sent("mafia.h.remove").get("id").getAsString());
        JsonObject role = player("doc");
        new RoleDecrementAction(role).invoke();
        // getAsString turns a numeric delta into "-1" as well, so this holds whether the frame
        // carries the delta as a number or as a string.
        assertEquals("-1", sent("mafia.h.role").get("delta").getAsString());
        new RoleDeleteAction(role).invoke();
        assertEquals("doc", sent("mafia.h.role.delete").get("id").getAsString());
        new RoleSelectAction((MafiaScreen) screen(), role).invoke();
        new RoleRenameAction((MafiaScreen) screen()).invoke();
        // The rename sends "Bo", the name of the role object chosen just before by
        // RoleSelectAction.
        assertEquals("Bo", sent("mafia.h.role.name").get("name").getAsString());
    }

    @Test
    void bunkerVoteSendsTheTarget() {
        join();
        ev("\"t\":\"ev.show\",\"game\":\"bunker\"");
        ev("\"t\":\"bunker.state\",\"phase\":\"VOTING\",\"seats\":2,\"me\":{\"in\":true},"
                + "\"players\":[{\"id\":\"a\",\"name\":\"Alex\"},{\"id\":\"b\",\"name\":\"Bo\"},{\"id\":\"c\",\"name\":\"Cy\",\"excluded\":true}]");
        assertInstanceOf(BunkerScreen.class, screen());
        new BunkerVotePageVote(player("a")).invoke();
        assertEquals("a", sent("bunker.vote").get("target").getAsString());
    }

    @Test
    void aliasShowsItsStateAndTheToast() {
        join();
        ev("\"t\":\"ev.show\",\"game\":\"alias\"");
        ev("\"t\":\"alias.state\",\"word\":\"Пикачу\",\"host\":true,\"teams\":[{\"name\":\"Красные\",\"score\":3},{\"name\":\"Синие\",\"score\":1},{\"name\":\"Зелёные\",\"score\":0}]");
        // A toast on the event channel is kept on EventClient whichever game screen is open.
        ev("\"t\":\"ev.toast\",\"ok\":false,\"msg\":\"Нельзя\"");
        assertInstanceOf(AliasScreen.class, screen());
        assertEquals("Нельзя", EventClient.INSTANCE.getToast().getMessage());
        class_310.method_1551().method_1507(null);
        // Closing the alias screen removes alias.state from the data and sends alias.close.
        assertNull(EventClient.INSTANCE.getData().get("alias.state"));
        sent("alias.close");
    }

    @Test
    void whoAmIOpensOnTheHostPageAndClosingDropsItsState() {
        join();
        ev("\"t\":\"ev.show\",\"game\":\"whoami\",\"page\":\"host\"");
        ev("\"t\":\"who.state\",\"phase\":\"TURN\",\"stage\":\"QUESTION\",\"running\":true,\"host\":true,\"control\":true,\"apps\":true,\"max\":8,"
                + "\"current\":\"a\",\"currentName\":\"Alex\",\"me\":{\"id\":\"a\",\"in\":true}," + PLAYERS + ",\"generations\":[1,2]");
        ev("\"t\":\"who.pool\",\"list\":[{\"n\":\"Pikachu\",\"s\":\"pikachu\"}]");
        assertInstanceOf(WhoAmIScreen.class, screen());
        // Each open sends who.open. Closing sends who.close and removes both who.state and
        // who.pool.
        sent("who.open");
        class_310.method_1551().method_1507(null);
        sent("who.close");
        assertNull(EventClient.INSTANCE.getData().get("who.state"));
        assertNull(EventClient.INSTANCE.getData().get("who.pool"));
    }

    @Test
    void spyVoteGoesOutAndARepeatedShowKeepsTheScreen() {
        join();
        ev("\"t\":\"ev.show\",\"game\":\"spy\"");
        class_437 first = screen();
        ev("\"t\":\"spy.state\",\"phase\":\"VOTING\",\"phaseLabel\":\"Голосование\",\"running\":true,\"host\":true,\"round\":2,\"alive\":2,"
                + "\"me\":{\"in\":true,\"alive\":true,\"spy\":true,\"mayGuess\":true,\"cards\":[{\"name\":\"Пляж\"},{\"name\":\"Школа\"}]}," + PLAYERS);
        // A second show for the same game, even one naming the host page, keeps the same screen
        // instance.
        ev("\"t\":\"ev.show\",\"game\":\"spy\",\"page\":\"host\"");
        assertInstanceOf(SpyScreen.class, first);
        assertSame(first, screen());
        new SpyScreenVoteAction(player("b")).invoke();
        assertEquals("b", sent("spy.vote").get("target").getAsString());
    }

    @Test
    void secretRolesChoicesNameThePlayersNick() {
        join();
        ev("\"t\":\"ev.show\",\"game\":\"hitler\"");
        ev("\"t\":\"hitler.state\",\"power\":\"EXECUTION\",\"running\":true,\"host\":true,\"control\":true," + PLAYERS);
        assertInstanceOf(HitlerScreen.class, screen());
        JsonObject cy = EventClient.INSTANCE.getData().get("hitler.state").getAsJsonArray("players").get(2).getAsJsonObject();
        // evNick returns the third player's nick, and sendChoice puts it in target next to the
        // choice string.
        HitlerScreenKt.sendChoice("-execute", EventKitKt.evNick(cy));
        JsonObject choice = sent("hitler.choice");
        assertEquals("-execute", choice.get("choice").getAsString());
        assertEquals("cy_nick", choice.get("target").getAsString());
        // player("b") has no nick, and the target sent is its name, "Bo".
        new StageCardSelectAction(player("b")).invoke();
        assertEquals("Bo", sent("hitler.choice").get("target").getAsString());
    }

    @Test
    void hudBarsShowUnderTheBannerAndGoStale() throws Exception {
        join();
        ev("\"t\":\"ev.hud\",\"bars\":[{\"game\":\"mafia\",\"text\":\"День 2\"},{\"game\":\"spy\",\"text\":\"Шпион: 40с\",\"color\":\"RED\",\"percent\":0.4,\"progress\":true}]");
        assertTrue(GameGraphics.texts().contains("День 2"), GameGraphics.texts().toString());
        assertTrue(GameGraphics.texts().contains("Шпион: 40с"), GameGraphics.texts().toString());
        // receivedAt is set back by reflection to 4001 ms ago, just over four seconds, so the next
        // frame treats the bars as stale and no longer draws the mafia text.
        Field at = GameHud.class.getDeclaredField("receivedAt");
        at.setAccessible(true);
        at.setLong(GameHud.INSTANCE, System.currentTimeMillis() - 4_001);
        Game.frame();
        assertFalse(GameGraphics.texts().contains("День 2"), GameGraphics.texts().toString());
    }

    @Test
    void framesOfAnotherVersionOrBrokenJsonAreDropped() {
        join();
        // A show for checkers opens no screen, and neither does a version 2 show or a frame cut
        // off mid-object.
        ev("\"t\":\"ev.show\",\"game\":\"checkers\"");
        Server.line("cobbleplus:event_ui {\"v\":2,\"t\":\"ev.show\",\"game\":\"mafia\"}");
        Server.line("cobbleplus:event_ui {\"v\":1,\"t\":");
        Game.tick();
        assertNull(screen());
        // The builder sets v to 7, yet the sent frame carries 1: the version is written after the
        // caller's fields and replaces them.
        EventClient.INSTANCE.send("mafia.vote", o -> { o.addProperty("v", 7); return kotlin.Unit.INSTANCE; });
        assertEquals(1, sent("mafia.vote").get("v").getAsInt());
    }
}
