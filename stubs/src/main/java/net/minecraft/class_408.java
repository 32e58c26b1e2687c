// Stand-in for the game's ChatScreen (intermediary class_408): a chat line; Enter sends "/command" lines.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_408 extends class_437 {
    private final StringBuilder text;

    public class_408(String originalChatText) {
        super(class_2561.method_43470("Chat"));
        this.text = new StringBuilder(originalChatText);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(2, field_22790 - 14, field_22789 - 2, field_22790 - 2, 0x80000000);
        context.method_25303(field_22793, text + "_", 4, field_22790 - 12, 0xFFE0E0E0);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (chr >= ' ' && chr != 127) {
            text.append(chr);
            return true;
        }
        return false;
    }

    /** Enter sends the line (a "/" line as a command), Backspace deletes, Esc closes. */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            String line = text.toString().trim();
            class_310 client = class_310.method_1551();
            // Lines without a leading slash are dropped here; the game's chat screen sends them as
            // chat messages.
            if (line.startsWith("/") && client.method_1562() != null) {
                client.method_1562().method_45730(line.substring(1));
            }
            client.method_1507(null);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE && text.length() > 0) {
            text.setLength(text.length() - 1);
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }
}
