// Stand-in for the game's TextRenderer (intermediary class_327): text measured with the host font.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;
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

    /** How world text is layered (only the kind is kept; the host draws no 3D). */
    public enum class_6415 { field_33993, field_33994, field_33995 }

    /**
     * Text in the world (a name tag): one quad of the text's size on the font layer, through the matrix, in the
     * colour given, with a background quad first when its alpha is not zero. Returns the x after the text.
     */
    public int method_27521(String text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                            class_4597 consumers, class_6415 layer, int background, int light) {
        float w = method_1727(text);
        class_4588 buffer = consumers.method_23500(class_1921.method_23580(class_2960.method_60655("minecraft", "font/default")));
        if ((background >>> 24) != 0) {
            quad(buffer, matrix, x - 1, y - 1, x + w + 1, y + field_2000, background);
        }
        quad(buffer, matrix, x, y, x + w, y + field_2000 - 1, color);
        return (int) (x + w);
    }

    private static void quad(class_4588 buffer, Matrix4f matrix, float x0, float y0, float x1, float y1, int argb) {
        float a = (argb >>> 24) / 255F, r = (argb >> 16 & 0xFF) / 255F, g = (argb >> 8 & 0xFF) / 255F, b = (argb & 0xFF) / 255F;
        float[][] corners = {{x0, y0}, {x0, y1}, {x1, y1}, {x1, y0}};
        for (float[] c : corners) {
            buffer.method_22918(matrix, c[0], c[1], 0).method_22913(0, 0).method_22915(r, g, b, a);
        }
    }
}
