// Stand-in for the game's InGameHud (intermediary class_329): the HUD drawn each frame in a world.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_329 {
    private final class_310 client;

    public class_329(class_310 client) {
        this.client = client;
    }

    /** Draws the HUD: a hotbar, the crosshair and, while Tab is held, the player list. */
    public void render(class_332 context, class_9779 tickCounter) {
        if (client.field_1690.field_1842 || client.field_1724 == null) {
            return;
        }
        int w = context.method_51421();
        int h = context.method_51443();
        context.method_25294(w / 2 - 4, h / 2, w / 2 + 5, h / 2 + 1, 0xC0FFFFFF);
        context.method_25294(w / 2, h / 2 - 4, w / 2 + 1, h / 2 + 5, 0xC0FFFFFF);
        int left = w / 2 - 91;
        context.method_25294(left, h - 22, left + 182, h, 0x90000000);
        int slot = client.field_1724.method_31548().field_7545;
        context.method_49601(left + slot * 20, h - 22, 22, 22, 0xFFFFFFFF);
        method_1753(context, tickCounter);
    }

    /** Draws the player list while Tab is held: one line per player name at the top of the screen. */
    private void method_1753(class_332 context, class_9779 tickCounter) {
        class_634 handler = client.method_1562();
        long handle = client.method_22683().method_4490();
        // As in the game, one exit at the end, so the mod's TAIL hook runs whether Tab is held or not.
        if (handler != null && handle != 0L && GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_TAB) == GLFW.GLFW_PRESS) {
            int w = context.method_51421();
            int y = 10;
            for (class_640 entry : handler.method_2880()) {
                String name = entry.method_2966().getName();
                context.method_25294(w / 2 - 60, y, w / 2 + 60, y + 9, 0x80000000);
                context.method_25303(client.field_1772, name, w / 2 - 58, y, 0xFFFFFFFF);
                y += 10;
            }
        }
    }
}
