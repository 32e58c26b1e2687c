// Stand-in for the game's DisconnectedScreen (intermediary class_419): why the connection ended, then back to a parent.
package net.minecraft;

public class class_419 extends class_437 {
    private final class_437 field_2456;
    private final class_9812 info;
    private final class_2561 buttonLabel;

    public class_419(class_437 parent, class_2561 title, class_9812 info, class_2561 buttonLabel) {
        super(title);
        this.field_2456 = parent;
        this.info = info;
        this.buttonLabel = buttonLabel;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        int y = field_22790 / 2 - 20;
        context.method_27534(field_22793, title, field_22789 / 2, y, 0xFFAAAAAA);
        if (info != null && info.reason() != null) {
            context.method_27534(field_22793, info.reason(), field_22789 / 2, y + 14, 0xFFFFFFFF);
        }
        context.method_27534(field_22793, buttonLabel, field_22789 / 2, y + 40, 0xFFFFFF55);
    }

    @Override
    public boolean method_25422() {
        return false;
    }

    /** The button (or Enter): back to the parent screen. */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Any click anywhere returns to the parent here; the game's screen returns only when its
        // button is pressed.
        class_310.method_1551().method_1507(field_2456);
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER) {
            class_310.method_1551().method_1507(field_2456);
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }
}
