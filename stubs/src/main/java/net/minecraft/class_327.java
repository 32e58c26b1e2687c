// Stand-in for the game's TextRenderer (intermediary class_327): text measured with the host font.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import standin.game.GameFont;

public class class_327 {
    public final int field_2000 = GameFont.LINE_HEIGHT;

    public int method_1727(String text) {
        return (int) Math.ceil(GameFont.width(text));
    }

    public int method_27525(class_5348 text) {
        return method_1727(text.getString());
    }

    /** The longest start of the text that fits the width. */
    public String method_27523(String text, int width) {
        int end = text.length();
        while (end > 0 && method_1727(text.substring(0, end)) > width) {
            end--;
        }
        return text.substring(0, end);
    }

    public int method_44378(class_5348 text, int width) {
        return wrap(text.getString(), width).size() * field_2000;
    }

    /** Splits text into lines no wider than width, breaking at spaces where it can and at line breaks. */
    public List<String> wrap(String text, int width) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            String rest = paragraph;
            while (method_1727(rest) > width && rest.length() > 1) {
                String fit = method_27523(rest, width);
                if (fit.isEmpty()) {
                    fit = rest.substring(0, 1);
                }
                int space = fit.lastIndexOf(' ');
                if (space > 0 && fit.length() < rest.length()) {
                    fit = fit.substring(0, space);
                }
                lines.add(fit);
                rest = rest.substring(fit.length()).stripLeading();
            }
            lines.add(rest);
        }
        return lines;
    }
}
