// Stand-in for the game's Keyboard (intermediary class_309): the clipboard.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_309 {
    private final class_1041 window;
    private String clipboard = "";

    public class_309(class_1041 window) {
        this.window = window;
    }

    /** Sets the system clipboard through GLFW (kept in memory when headless). */
    public void method_1455(String text) {
        clipboard = text;
        if (window.method_4490() != 0L) {
            GLFW.glfwSetClipboardString(window.method_4490(), text);
        }
    }

    public String getClipboard() {
        if (window.method_4490() != 0L) {
            String text = GLFW.glfwGetClipboardString(window.method_4490());
            return text != null ? text : "";
        }
        return clipboard;
    }
}
