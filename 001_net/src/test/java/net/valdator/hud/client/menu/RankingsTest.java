package net.valdator.hud.client.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.test.InGame;

/**
 * J9: the JSON of a cubenethud:rankings packet, as the entrypoint's receiver hands it on, fills the categories the
 * Ratings page reads; a malformed one leaves them empty.
 */
@ExtendWith(InGame.class)
class RankingsTest {
    @Test
    void rankingsFillTheCategoriesAndAMalformedOneEmptiesThem() {
        RankingClientState.accept("{\"pokedex\":[{\"name\":\"Ash\",\"value\":\"412\",\"pokemon\":\"pikachu\"},"
                + "{\"name\":\"Misty\",\"value\":\"388\"}],\"playtime\":[{\"name\":\"Gary\",\"value\":\"120 ч\"}]}");
        assertEquals(2, RankingClientState.entries("pokedex").size());
        assertEquals("Gary", RankingClientState.entries("playtime").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(0, RankingClientState.entries("shiny").size());

        RankingClientState.accept("{\"pokedex\": 5");
        assertEquals(0, RankingClientState.entries("pokedex").size());
    }
}
