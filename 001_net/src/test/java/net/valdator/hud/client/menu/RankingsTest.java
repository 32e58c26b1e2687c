package net.valdator.hud.client.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.game.Game;
import standin.game.Server;
import standin.test.InGame;

/**
 * J9: a cubenethud:rankings packet, through the codec and receiver the entrypoint registers, fills the categories
 * the Ratings page reads; a malformed one leaves them empty.
 */
@ExtendWith(InGame.class)
class RankingsTest {
    @Test
    void rankingsFillTheCategoriesAndAMalformedOneEmptiesThem() {
        Server.line("join");
        Server.line("cubenethud:rankings {\"pokedex\":[{\"name\":\"Ash\",\"value\":\"412\",\"pokemon\":\"pikachu\"},"
                + "{\"name\":\"Misty\",\"value\":\"388\"}],\"playtime\":[{\"name\":\"Gary\",\"value\":\"120 ч\"}]}");
        Game.tick();
        assertEquals(2, RankingClientState.entries("pokedex").size());
        assertEquals("Gary", RankingClientState.entries("playtime").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(0, RankingClientState.entries("shiny").size());

        Server.line("cubenethud:rankings {\"pokedex\": 5");
        Game.tick();
        assertEquals(0, RankingClientState.entries("pokedex").size());
    }
}
