// Stand-in for the game's GameOptions (intermediary class_315).
package net.minecraft;

import org.lwjgl.glfw.GLFW;

/**
 * Holds only a few of the game's options and key bindings, and neither loads nor saves an options
 * file.
 */
public class class_315 {
    public boolean field_1842;
    public String field_1883 = defaultLanguage();
    public final class_304 field_1822 = key("key.inventory", GLFW.GLFW_KEY_E, "key.categories.inventory");
    public final class_304[] field_1852 = new class_304[9];
    public final class_304 field_1894 = key("key.forward", GLFW.GLFW_KEY_W, "key.categories.movement");
    public final class_304 field_1881 = key("key.back", GLFW.GLFW_KEY_S, "key.categories.movement");
    public final class_304 field_1913 = key("key.left", GLFW.GLFW_KEY_A, "key.categories.movement");
    public final class_304 field_1849 = key("key.right", GLFW.GLFW_KEY_D, "key.categories.movement");
    public final class_304 field_1903 = key("key.jump", GLFW.GLFW_KEY_SPACE, "key.categories.movement");
    public final class_304 field_1832 = key("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, "key.categories.movement");
    public final class_304 field_1867 = key("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL, "key.categories.movement");
    private final class_7172<class_1306> mainArm = new class_7172<>(class_1306.RIGHT);
    private class_5498 perspective = class_5498.field_26664;

    public class_315() {
        for (int i = 0; i < field_1852.length; i++) {
            field_1852[i] = key("key.hotbar." + (i + 1), GLFW.GLFW_KEY_1 + i, "key.categories.inventory");
        }
    }

    /** The game language: the system property standin.lang, else "en_us". */
    public static String defaultLanguage() {
        // The game takes the language from its options file, defaulting to en_us, while this stub
        // reads a system property.
        return System.getProperty("standin.lang", "en_us");
    }

    private static class_304 key(String name, int code, String category) {
        return new class_304(name, class_3675.class_307.field_1668, code, category);
    }

    public class_7172<class_1306> method_42552() {
        return mainArm;
    }

    public class_5498 method_31044() {
        return perspective;
    }

    public void method_31043(class_5498 perspective) {
        this.perspective = perspective;
    }
}
