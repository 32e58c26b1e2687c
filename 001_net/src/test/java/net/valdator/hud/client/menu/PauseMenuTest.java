package net.valdator.hud.client.menu;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.ftb.mods.ftblibrary.ui.ScreenWrapper;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import net.minecraft.class_310;
import net.minecraft.class_442;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.lwjgl.glfw.GLFW;

import standin.game.Game;
import standin.game.GameInput;
import standin.game.Server;
import standin.test.InGame;

/**
 * Esc in a world opens the mod's pause menu; an Esc right after it opens is swallowed, a later one closes it.
 * The title screen becomes the splash, and over the FTB quest book a pause-menu request closes instead.
 */
@ExtendWith(InGame.class)
class PauseMenuTest {
    @Test
    void escapeOpensAndClosesThePauseMenu() throws Exception {
        class_310 client = class_310.method_1551();
        client.method_1507(new class_442());
        assertInstanceOf(CubeTitleBootstrapScreen.class, client.field_1755);
        Server.line("join");
        Game.tick();
        GameInput.key(client, GLFW.GLFW_KEY_ESCAPE, 0, GLFW.GLFW_PRESS, 0);
        assertInstanceOf(PauseMenuScreen.class, client.field_1755);
        GameInput.key(client, GLFW.GLFW_KEY_ESCAPE, 0, GLFW.GLFW_PRESS, 0);
        Game.tick();
        assertInstanceOf(PauseMenuScreen.class, client.field_1755);
        Thread.sleep(120);
        GameInput.key(client, GLFW.GLFW_KEY_ESCAPE, 0, GLFW.GLFW_PRESS, 0);
        Game.tick();
        assertNull(client.field_1755);

        client.method_1507(new ScreenWrapper(new QuestScreen()));
        client.method_1507(new PauseMenuScreen());
        assertNull(client.field_1755);
    }
}
