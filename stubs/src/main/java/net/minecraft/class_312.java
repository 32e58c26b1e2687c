// Stand-in for the game's Mouse (intermediary class_312): the cursor position in window pixels and cursor locking.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_312 {
    private final class_310 client;
    private double x;
    private double y;
    private boolean cursorLocked;

    public class_312(class_310 client) {
        this.client = client;
    }

    public double method_1603() {
        return x;
    }

    public double method_1604() {
        return y;
    }

    /** The cursor moved (window pixels). */
    public void setPosition(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public boolean method_1613() {
        return cursorLocked;
    }

    public void method_1610() {
        if (!cursorLocked) {
            return;
        }
        cursorLocked = false;
        class_1041 window = client.method_22683();
        x = window.method_4480() / 2.0;
        y = window.method_4507() / 2.0;
        if (window.method_4490() != 0L) {
            GLFW.glfwSetInputMode(window.method_4490(), GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_NORMAL);
            GLFW.glfwSetCursorPos(window.method_4490(), x, y);
        }
    }

    public void method_1612() {
        // The game's lockCursor checks window focus and closes any open screen when it locks; this
        // stub skips the focus check and refuses to lock while a screen is open.
        if (cursorLocked || client.field_1755 != null) {
            return;
        }
        cursorLocked = true;
        class_1041 window = client.method_22683();
        if (window.method_4490() != 0L) {
            GLFW.glfwSetInputMode(window.method_4490(), GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_DISABLED);
        }
    }
}
