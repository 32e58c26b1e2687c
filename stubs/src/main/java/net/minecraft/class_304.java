// Stand-in for the game's KeyBinding (intermediary class_304): a named key that counts its presses.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_304 {
    private static final List<class_304> ALL = new CopyOnWriteArrayList<>();

    private final String translationKey;
    private final String category;
    private class_3675.class_306 field_1655;
    private boolean pressed;
    private int timesPressed;

    /** Creates the binding and registers it with the client's key handling. */
    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.category = category;
        this.field_1655 = new class_3675.class_306(type, code);
        ALL.add(this);
    }

    /** Takes one counted press; false when none is left. */
    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    public boolean method_1434() {
        return pressed;
    }

    public void method_23481(boolean pressed) {
        this.pressed = pressed;
    }

    public boolean method_1417(int keyCode, int scanCode) {
        return field_1655.method_1442() == class_3675.class_307.field_1668 && field_1655.method_1444() == keyCode;
    }

    public String getTranslationKey() {
        return translationKey;
    }

    public String getCategory() {
        return category;
    }

    /** A key went down or up: every binding on that key is pressed or released, and a press is counted. */
    public static void onKey(class_3675.class_306 key, boolean down) {
        for (class_304 binding : ALL) {
            if (binding.field_1655.equals(key)) {
                binding.pressed = down;
                if (down) {
                    binding.timesPressed++;
                }
            }
        }
    }

    /** Releases every binding (a screen was opened). */
    public static void unpressAll() {
        for (class_304 binding : ALL) {
            binding.pressed = false;
            binding.timesPressed = 0;
        }
    }
}
