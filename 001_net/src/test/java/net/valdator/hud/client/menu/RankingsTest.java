/*
 * Sends cubenethud:rankings and cobbleturiki:ui lines after a join, then reads the results.
 * RankingClientState is checked directly, and PauseMenuScreen is clicked through to the tournament
 * tab, whose drawn strings are compared.
 */
package net.valdator.hud.client.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_310;
import net.valdator.hud.client.ScreenInputKt;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.game.Game;
import standin.game.Server;
import standin.test.InGame;

/**
 * A cubenethud:rankings packet, through the codec and receiver the entrypoint registers, fills the categories
 * the Ratings page reads; a malformed one leaves them empty. The tournament tab shows the tournament leaderboard's points.
 */
@ExtendWith(InGame.class)
class RankingsTest {
    @Test
    void rankingsFillTheCategoriesAndAMalformedOneEmptiesThem() {
        Server.line("join");
        // Two categories: the second pokedex entry has no "pokemon" field but still counts toward
        // the size of 2.
        Server.line("cubenethud:rankings {\"pokedex\":[{\"name\":\"Ash\",\"value\":\"412\",\"pokemon\":\"pikachu\"},"
                + "{\"name\":\"Misty\",\"value\":\"388\"}],\"playtime\":[{\"name\":\"Gary\",\"value\":\"120 ч\"}]}");
        Game.tick();
        assertEquals(2, RankingClientState.entries("pokedex").size());
        assertEquals("Gary", RankingClientState.entries("playtime").get(0).getAsJsonObject().get("name").getAsString());
        // A category missing from the packet yields an empty list, not null.
        assertEquals(0, RankingClientState.entries("shiny").size());

        // The JSON is cut short; instead of keeping the previous two pokedex entries, the category
        // ends up empty.
        Server.line("cubenethud:rankings {\"pokedex\": 5");
        Game.tick();
        assertEquals(0, RankingClientState.entries("pokedex").size());
    }

    @Test
    void tournamentTabShowsEachPlayersPoints() {
        Server.line("join");
        // Four entries: ranks 1 and 3 are checked with their "#n" prefix, the fourth by name
        // alone, and each row's points as separate strings.
        Server.line("cobbleturiki:ui {\"type\":\"snapshot\",\"revision\":1,\"tournamentLeaderboard\":[{\"name\":\"Alex\",\"points\":42},"
                + "{\"name\":\"Steve\",\"points\":30},{\"name\":\"Gary\",\"points\":25},{\"name\":\"Brock\",\"points\":12}]}");
        Game.tick();
        class_310.method_1551().method_1507(new PauseMenuScreen());
        // Pixel positions on the pause menu, clicked with button 0.
        ScreenInputKt.click(536, 292, 0); // Рейтинг
        ScreenInputKt.click(434, 115, 0); // Турнир
        List<String> shown = ScreenInputKt.shownTexts();
        assertTrue(shown.containsAll(List.of("#1 Alex", "42", "#3 Gary", "25", "Brock", "12")), shown.toString());
    }
}
