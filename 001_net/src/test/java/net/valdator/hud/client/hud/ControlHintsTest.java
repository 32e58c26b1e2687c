/*
 * Drives the HUD in a fresh world. A backend_identity line and a frame bring up the branding
 * texts. Raw key events then check four things: Z alone leaves CubeSettings' hint flag unchanged,
 * Z with left control held flips it, the new value is written to cubenethud-client.properties, and
 * a second Ctrl + Z flips it back. Finally, switching the backend drops the ruby label. The test
 * starts from whatever value the flag already has.
 */
package net.valdator.hud.client.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.valdator.hud.client.ui.CubeSettings;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.lwjgl.glfw.GLFW;

import standin.game.Game;
import standin.game.GameGraphics;
import standin.game.GameInput;
import standin.game.Server;
import standin.test.InGame;

/** The branding and backend tag show; Ctrl + Z hides the key hints (a plain Z does not), and the choice is saved. */
@ExtendWith(InGame.class)
class ControlHintsTest {
    /**
     * Compared exactly against the rendered strings, so it must match the drawn label character
     * for character.
     */
    private static final String HINT = "Скрыть подсказки Ctrl + Z";

    @Test
    void brandingShowsAndCtrlZTogglesTheKeyHintsKeepingTheChoice() throws Exception {
        HudSetup.freshWorld();
        class_310 client = class_310.method_1551();
        Server.line("cubenethud:backend_identity ruby");
        Game.tick();
        Game.frame();
        assertTrue(GameGraphics.texts().containsAll(java.util.List.of("COBBLEMON 1.6.1", "РУБИН", "server.example")),
                GameGraphics.texts().toString());
        // Reading the starting value, rather than assuming one, lets the test pass whichever value
        // a previous run saved.
        boolean shown = CubeSettings.areControlHintsVisible();
        assertEquals(shown, GameGraphics.texts().contains(HINT));
        press(client, GLFW.GLFW_KEY_Z);
        Game.tick();
        assertEquals(shown, CubeSettings.areControlHintsVisible());
        // Only a press is sent for control, so it stays held through the next Z until the release
        // further down.
        GameInput.key(client, GLFW.GLFW_KEY_LEFT_CONTROL, 0, GLFW.GLFW_PRESS, 0);
        press(client, GLFW.GLFW_KEY_Z);
        Game.tick();
        Game.frame();
        assertEquals(!shown, GameGraphics.texts().contains(HINT));
        Path file = FabricLoader.getInstance().getConfigDir().resolve("cubenethud-client.properties");
        // After one toggle the file already holds the flipped value, e.g. "controlHints=false"
        // when the hints started visible.
        assertTrue(Files.readString(file).contains("controlHints=" + !shown));
        press(client, GLFW.GLFW_KEY_Z);
        Game.tick();
        GameInput.key(client, GLFW.GLFW_KEY_LEFT_CONTROL, 0, GLFW.GLFW_RELEASE, 0);
        assertEquals(shown, CubeSettings.areControlHintsVisible());
        // The label follows the current backend: after emerald replaces ruby, "РУБИН" is no longer
        // drawn.
        Server.line("cubenethud:backend_identity emerald");
        Game.tick();
        Game.frame();
        assertFalse(GameGraphics.texts().contains("РУБИН"));
    }

    /**
     * Press and release go out with no tick between them, so each call counts as one full
     * keystroke.
     */
    private static void press(class_310 client, int key) {
        GameInput.key(client, key, 0, GLFW.GLFW_PRESS, 0);
        GameInput.key(client, key, 0, GLFW.GLFW_RELEASE, 0);
    }
}
