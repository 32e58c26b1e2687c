// Stand-in game client part: GLFW input reaching the current screen and the key bindings, as the game's Mouse and Keyboard do.
package standin.game;

import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_1041;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_433;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

/** Screen input in scaled GUI coordinates; with no screen open, keys and buttons feed the key bindings. */
public final class GameInput {
    private GameInput() {
    }

    public static void install(class_310 client) {
        long handle = client.method_22683().method_4490();
        GLFW.glfwSetCursorPosCallback(handle, (w, x, y) -> client.field_1729.setPosition(x, y));
        GLFW.glfwSetMouseButtonCallback(handle, (w, button, action, mods) -> mouseButton(client, button, action));
        GLFW.glfwSetScrollCallback(handle, (w, h, v) -> scroll(client, h, v));
        GLFW.glfwSetKeyCallback(handle, (w, key, scancode, action, mods) -> key(client, key, scancode, action, mods));
        GLFW.glfwSetCharModsCallback(handle, (w, codepoint, mods) -> chars(client, codepoint, mods));
    }

    /** The cursor's x in scaled GUI coordinates. */
    public static double scaledX(class_310 client) {
        class_1041 window = client.method_22683();
        return client.field_1729.method_1603() * window.method_4486() / Math.max(1, window.method_4480());
    }

    public static double scaledY(class_310 client) {
        class_1041 window = client.method_22683();
        return client.field_1729.method_1604() * window.method_4502() / Math.max(1, window.method_4507());
    }

    /**
     * Clicks and releases reach the screen without any Fabric ScreenMouseEvents, unlike Fabric
     * API, whose allow, before and after click and release events can see or cancel them.
     */
    static void mouseButton(class_310 client, int button, int action) {
        class_437 screen = client.field_1755;
        if (screen != null) {
            double x = scaledX(client);
            double y = scaledY(client);
            if (action == GLFW.GLFW_PRESS) {
                screen.method_25402(x, y, button);
            } else if (action == GLFW.GLFW_RELEASE) {
                screen.method_25406(x, y, button);
            }
            return;
        }
        if (client.field_1687 != null && action == GLFW.GLFW_PRESS) {
            client.field_1729.method_1612();
        }
        class_304.onKey(new class_3675.class_306(class_3675.class_307.field_1672, button), action == GLFW.GLFW_PRESS);
    }

    static void scroll(class_310 client, double horizontal, double vertical) {
        class_437 screen = client.field_1755;
        if (screen != null) {
            double x = scaledX(client);
            double y = scaledY(client);
            // Only the allow event is fired here; Fabric API also fires its before and after
            // scroll events around the screen's handler.
            if (ScreenMouseEvents.allowMouseScroll(screen).invoker().allowMouseScroll(screen, x, y, horizontal, vertical)) {
                screen.method_25401(x, y, horizontal, vertical);
            }
        } else if (client.field_1724 != null && vertical != 0) {
            client.field_1724.method_31548().method_7373(vertical);
        }
    }

    /** A GLFW key event (also how headless tests press keys). */
    public static void key(class_310 client, int key, int scancode, int action, int mods) {
        if (action != GLFW.GLFW_REPEAT) {
            class_3675.setKeyDown(key, action == GLFW.GLFW_PRESS);
        }
        class_437 screen = client.field_1755;
        if (screen != null) {
            if (action == GLFW.GLFW_PRESS || action == GLFW.GLFW_REPEAT) {
                if (ScreenKeyboardEvents.allowKeyPress(screen).invoker().allowKeyPress(screen, key, scancode, mods)) {
                    screen.method_25404(key, scancode, mods);
                }
            } else if (action == GLFW.GLFW_RELEASE) {
                // Releases reach the screen without the allowKeyRelease check that Fabric API
                // applies, and presses get no before or after key events here.
                screen.method_16803(key, scancode, mods);
            }
            return;
        }
        if (action == GLFW.GLFW_REPEAT) {
            return;
        }
        boolean down = action == GLFW.GLFW_PRESS;
        if (down && key == GLFW.GLFW_KEY_ESCAPE && client.field_1687 != null) {
            client.method_1507(new class_433(true));
            return;
        }
        class_304.onKey(new class_3675.class_306(class_3675.class_307.field_1668, key), down);
    }

    static void chars(class_310 client, int codepoint, int mods) {
        class_437 screen = client.field_1755;
        if (screen == null) {
            return;
        }
        for (char c : Character.toChars(codepoint)) {
            screen.method_25400(c, mods);
        }
    }
}
