// Stand-in for the game's InputUtil (intermediary class_3675): input keys and their kinds.
package net.minecraft;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class class_3675 {
    /** The keyboard keys held down now, as the client's key events report them. */
    private static final Set<Integer> HELD = ConcurrentHashMap.newKeySet();

    private class_3675() {
    }

    /** isKeyPressed: whether the keyboard key is held down in the window. */
    public static boolean method_15987(long window, int key) {
        return HELD.contains(key);
    }

    /** A keyboard key went down or up (called by the client's key handling). */
    public static void setKeyDown(int key, boolean down) {
        if (down) {
            HELD.add(key);
        } else {
            HELD.remove(key);
        }
    }

    /** InputUtil.Key: a key code of a kind. */
    public static final class class_306 {
        private final class_307 type;
        private final int code;

        public class_306(class_307 type, int code) {
            this.type = type;
            this.code = code;
        }

        public class_307 method_1442() {
            return type;
        }

        public int method_1444() {
            return code;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof class_306 && ((class_306) o).type == type && ((class_306) o).code == code;
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, code);
        }
    }

    /** InputUtil.Type: keyboard key (GLFW key code) or mouse button. */
    public enum class_307 {
        field_1668,
        field_1672
    }
}
