// Stand-in for the game's I18n (intermediary class_1074).
package net.minecraft;

import java.util.IllegalFormatException;

public final class class_1074 {
    private class_1074() {
    }

    /** Translates a key in the game language and formats it with the arguments; the key itself when missing. */
    public static String method_4662(String key, Object... args) {
        String text = class_2477.method_10517().method_48307(key);
        try {
            return args.length == 0 ? text : String.format(text, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + text;
        }
    }
}
