// Stand-in for the game's Screen (intermediary class_437): a GUI screen with its size and input methods.
package net.minecraft;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import org.lwjgl.glfw.GLFW;

public abstract class class_437 {
    protected final class_2561 title;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    private class_310 client;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    /** Sets up the screen at a size, runs its init, then fires the screen init event. */
    public final void init(class_310 client, int width, int height) {
        this.client = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_25426();
        ScreenEvents.AFTER_INIT.invoker().afterInit(client, this, width, height);
    }

    protected void method_25426() {
    }

    /** hasControlDown: a Ctrl key is held. */
    public static boolean method_25441() {
        long window = class_310.method_1551().method_22683().method_4490();
        return class_3675.method_15987(window, GLFW.GLFW_KEY_LEFT_CONTROL)
                || class_3675.method_15987(window, GLFW.GLFW_KEY_RIGHT_CONTROL);
    }

    public void method_25393() {
    }

    /** Draws the background; subclasses draw on top. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
    }

    /** In a world: the blur step and a dark veil over the world; else a plain dark menu background. */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        if (client != null && client.field_1687 != null) {
            method_57734(delta);
            context.method_25296(0, 0, field_22789, field_22790, 0xC0101010, 0xD0101010);
        } else {
            context.method_25296(0, 0, field_22789, field_22790, 0xFF20222C, 0xFF101116);
        }
    }

    /** The host has no blur shader, so nothing is blurred. */
    protected void method_57734(float delta) {
    }

    public boolean method_25421() {
        return true;
    }

    public boolean method_25422() {
        return true;
    }

    public void method_25432() {
    }

    public void method_25419() {
        client.method_1507(null);
    }

    public void method_25410(class_310 client, int width, int height) {
        init(client, width, height);
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean method_25406(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    /** Esc closes the screen when it allows that. */
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && method_25422()) {
            method_25419();
            return true;
        }
        return false;
    }

    public boolean method_16803(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    public boolean method_25400(char chr, int modifiers) {
        return false;
    }
}
