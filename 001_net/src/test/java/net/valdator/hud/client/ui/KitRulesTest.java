package net.valdator.hud.client.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.valdator.hud.client.expedition.ExpFormatKt;

import org.junit.jupiter.api.Test;

/** The sizing and text rules the kit's screens rest on. */
class KitRulesTest {
    @Test
    void fitDensityKeepsTheDesignInsideTheFramebuffer() {
        // Room enough: the base density stays.
        assertEquals(1.1f, CubeTokensKt.fitDensity(1.1f, 2560, 1440, 1000f, 668f, 24f), 1e-6f);
        // The launcher's 1280x720 window: the height limits a 1000x668 design.
        assertEquals((720 - 24) / 668f, CubeTokensKt.fitDensity(2f, 1280, 720, 1000f, 668f, 24f), 1e-6f);
        // A tiny framebuffer never goes below the floor.
        assertEquals(0.18f, CubeTokensKt.fitDensity(2f, 100, 60, 1000f, 668f, 24f), 1e-6f);
    }

    @Test
    void pluralRuPicksTheRussianForm() {
        assertEquals("минута", CubeTokensKt.pluralRu(21, "минута", "минуты", "минут"));
        assertEquals("минуты", CubeTokensKt.pluralRu(3, "минута", "минуты", "минут"));
        assertEquals("минут", CubeTokensKt.pluralRu(112, "минута", "минуты", "минут"));
    }

    @Test
    void countdownAndSpeciesNamesAreFormatted() {
        assertEquals("01:05", ExpFormatKt.fmtHms(65));
        assertEquals("2:00:09", ExpFormatKt.fmtHms(7209));
        assertEquals("00:00", ExpFormatKt.fmtHms(-5));
        assertEquals("Mr Mime", ExpFormatKt.expPokemonName("cobblemon:mr_mime:shiny=true"));
        assertEquals("Pikachu", ExpFormatKt.expPokemonName("pikachu"));
    }
}
