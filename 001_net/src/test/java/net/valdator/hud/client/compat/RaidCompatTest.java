/*
 * Drives the client through server lines and ticks to check two integrations. In the first test, a
 * queued raid reward forces a ClickHandler screen into field_1755 that Escape cannot close, and
 * only a click followed by a tick clears it. The second test checks that the raid language
 * installer merges translations only when the language code is "ru_ru" and keeps values already in
 * the file. It also checks that ClientTexts fills named placeholders and falls back to the key.
 */
package net.valdator.hud.client.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.necro.raid.dens.common.client.gui.screens.ClickHandler;
import es.stellarmc.cobbletcg.client.ClientTexts;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.lwjgl.glfw.GLFW;

import standin.game.Game;
import standin.game.GameInput;
import standin.game.Server;
import standin.test.InGame;

/** The raid reward lock and translations for other mods (the raid mods are present: see the pom). */
@ExtendWith(InGame.class)
class RaidCompatTest {
    @Test
    void queuedRaidRewardForcesItsScreenAndLocksEscape() {
        class_310 client = class_310.method_1551();
        Server.line("join");
        Server.line("raid_reward");
        Game.tick();
        assertInstanceOf(ClickHandler.class, client.field_1755);
        // While the reward screen is up, method_1613 on field_1729 reports false; it must turn
        // true once the screen is gone.
        assertFalse(client.field_1729.method_1613());
        GameInput.key(client, GLFW.GLFW_KEY_ESCAPE, 0, GLFW.GLFW_PRESS, 0);
        assertInstanceOf(ClickHandler.class, client.field_1755);
        // The click only closes the screen after the following tick.
        client.field_1755.method_25402(10, 10, 0);
        Game.tick();
        assertNull(client.field_1755);
        assertTrue(client.field_1729.method_1613());
    }

    @Test
    void russianTextsMergeKeepingEditedKeysAndFillTcgPlaceholders() throws Exception {
        Path config = FabricLoader.getInstance().getConfigDir().resolve("cobblemon-raiddens-addon-lang.json");
        String before = "{\"raidcinematic.reward.title\": \"My rewards\", \"raidcinematic.reward.claim\": \"Claim\"}";
        Files.writeString(config, before, StandardCharsets.UTF_8);
        class_310 client = class_310.method_1551();
        // The language code is not "ru_ru" at this point, so the call must leave the file byte for
        // byte as written.
        RaidCinematicLanguageInstaller.installIfRussian(client.field_1690.field_1883);
        assertEquals(before, Files.readString(config, StandardCharsets.UTF_8));
        client.field_1690.field_1883 = "ru_ru";
        try {
            RaidCinematicLanguageInstaller.installIfRussian(client.field_1690.field_1883);
            JsonObject merged = JsonParser.parseString(Files.readString(config, StandardCharsets.UTF_8)).getAsJsonObject();
            // "title" keeps the value already in the file, while "claim" was not edited.
            assertEquals("My rewards", merged.get("raidcinematic.reward.title").getAsString());
            // The existing English "Claim" is still replaced with the Russian text. Which keys
            // count as edited is decided by the installer, not simply by whether a key is already
            // present.
            assertEquals("Забрать", merged.get("raidcinematic.reward.claim").getAsString());
            assertEquals("Выберите награду", merged.get("raidcinematic.reward.choose").getAsString());
            assertEquals("Открыт бустер Base: 5 карт",
                    ClientTexts.get("pack_opened", "pack", "Base", "count", 5).getString());
            assertEquals("Осталось карт: 3 из 10", ClientTexts.get("cards_left", "n", 3, "of", 10).getString());
            // An unknown key comes back as the key text itself.
            assertEquals("no_such_text", ClientTexts.get("no_such_text").getString());
        } finally {
            // The language code is restored even when an assertion fails, so later tests run with
            // "en_us".
            client.field_1690.field_1883 = "en_us";
        }
    }
}
