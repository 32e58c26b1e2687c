// Stand-in for the game's DrawContext (intermediary class_332): 2D drawing with Skia in scaled GUI coordinates.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import org.jetbrains.skia.BlendMode;
import org.jetbrains.skia.Canvas;
import org.jetbrains.skia.Image;
import org.jetbrains.skia.Paint;
import org.jetbrains.skia.Rect;
import org.jetbrains.skia.SamplingMode;
import org.jetbrains.skia.VertexMode;
import org.joml.Matrix4f;
import standin.game.GameFont;
import standin.game.GameGraphics;

/**
 * Draws on the current framebuffer's Skia surface. Coordinates are scaled GUI pixels: each drawing is placed by
 * the matrix stack's 2D part and then the window's GUI scale.
 */
public class class_332 {
    private final class_310 client;
    private final class_4587 matrices = new class_4587();
    private final Deque<Rect> scissors = new ArrayDeque<>();

    public class_332(class_310 client) {
        this.client = client;
    }

    public int method_51421() {
        return client.method_22683().method_4486();
    }

    public int method_51443() {
        return client.method_22683().method_4502();
    }

    public class_4587 method_51448() {
        return matrices;
    }

    /** Opens a drawing on the canvas under the current scissor and matrix; null when nothing can be drawn. */
    private Canvas begin() {
        Canvas canvas = GameGraphics.canvas();
        if (canvas == null) {
            return null;
        }
        float s = (float) client.method_22683().method_4495();
        canvas.save();
        Rect clip = scissors.peek();
        if (clip != null) {
            canvas.clipRect(Rect.Companion.makeLTRB(clip.getLeft() * s, clip.getTop() * s, clip.getRight() * s, clip.getBottom() * s));
        }
        canvas.scale(s, s);
        if (!concat(canvas, matrices.method_23760().method_23761())) {
            canvas.restore();
            return null;
        }
        return canvas;
    }

    /** Applies the 2D affine part of the matrix (translate, rotate, skew, scale); false when it is degenerate. */
    private static boolean concat(Canvas canvas, Matrix4f m) {
        float a = m.m00();
        float b = m.m01();
        float c = m.m10();
        float d = m.m11();
        canvas.translate(m.m30(), m.m31());
        if (b == 0 && c == 0) {
            canvas.scale(a, d);
            return a != 0 && d != 0;
        }
        float sx = (float) Math.hypot(a, b);
        float det = a * d - b * c;
        if (sx == 0 || det == 0) {
            return false;
        }
        float sy = det / sx;
        double angle = Math.atan2(b, a);
        float u12 = (float) (Math.cos(angle) * c + Math.sin(angle) * d);
        canvas.rotate((float) Math.toDegrees(angle));
        canvas.skew(u12 / sy, 0);
        canvas.scale(sx, sy);
        return true;
    }

    private static Paint paint(int argb) {
        Paint paint = new Paint();
        paint.setColor(argb);
        return paint;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int argb) {
        Canvas canvas = begin();
        if (canvas == null) {
            return;
        }
        try (Paint paint = paint(argb)) {
            canvas.drawRect(Rect.Companion.makeLTRB(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2),
                    Math.max(y1, y2)), paint);
        } finally {
            canvas.restore();
        }
    }

    /** A vertical gradient from colorTop to colorBottom. */
    public void method_25296(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
        Canvas canvas = begin();
        if (canvas == null) {
            return;
        }
        float[] positions = {x1, y1, x2, y1, x2, y2, x1, y2};
        int[] colors = {colorTop, colorTop, colorBottom, colorBottom};
        short[] indices = {0, 1, 2, 0, 2, 3};
        try (Paint paint = new Paint()) {
            canvas.drawVertices(VertexMode.TRIANGLES, positions, colors, null, indices, BlendMode.DST, paint);
        } finally {
            canvas.restore();
        }
    }

    public void method_49601(int x, int y, int width, int height, int argb) {
        method_25294(x, y, x + width, y + 1, argb);
        method_25294(x, y + height - 1, x + width, y + height, argb);
        method_25294(x, y + 1, x + 1, y + height - 1, argb);
        method_25294(x + width - 1, y + 1, x + width, y + height - 1, argb);
    }

    public int method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        return method_51433(textRenderer, text, x, y, color, true);
    }

    public int method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        return method_51433(textRenderer, text.getString(), x, y, color, true);
    }

    public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51433(textRenderer, text.getString(), x, y, color, shadow);
    }

    /** Draws one line with its top at y; returns the x where the text ends. A color with no alpha is opaque. */
    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        if (text == null) {
            return x;
        }
        if ((color & 0xFC000000) == 0) {
            color |= 0xFF000000;
        }
        GameGraphics.drewText(text);
        Canvas canvas = begin();
        int width = textRenderer.method_1727(text);
        if (canvas == null) {
            return x + width + (shadow ? 1 : 0);
        }
        float baseline = y + GameFont.baseline();
        try {
            if (shadow) {
                int shade = (color & 0xFF000000) | ((color >> 2) & 0x3F3F3F);
                try (Paint paint = paint(shade)) {
                    canvas.drawString(text, x + 1, baseline + 1, GameFont.font(), paint);
                }
            }
            try (Paint paint = paint(color)) {
                canvas.drawString(text, x, baseline, GameFont.font(), paint);
            }
        } finally {
            canvas.restore();
        }
        return x + width + (shadow ? 1 : 0);
    }

    /** Draws text wrapped to width, one line every font height. */
    public void method_51440(class_327 textRenderer, class_5348 text, int x, int y, int width, int color) {
        List<String> lines = textRenderer.wrap(text.getString(), width);
        for (int i = 0; i < lines.size(); i++) {
            method_51433(textRenderer, lines.get(i), x, y + i * textRenderer.field_2000, color, false);
        }
    }

    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        method_25303(textRenderer, text, centerX - textRenderer.method_1727(text) / 2, y, color);
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        method_25300(textRenderer, text.getString(), centerX, y, color);
    }

    /**
     * Draws the region (u, v, regionWidth, regionHeight) of a texture of size textureWidth x textureHeight into
     * the rectangle (x, y, width, height). A texture with no pixels is drawn as the magenta-black missing pattern.
     */
    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        class_1044 tex = client.method_1531().method_4619(texture);
        Image image = tex != null ? tex.skiaImage() : null;
        Canvas canvas = begin();
        if (canvas == null) {
            return;
        }
        try {
            if (image == null) {
                drawMissing(canvas, x, y, width, height);
                return;
            }
            float kx = image.getWidth() / (float) textureWidth;
            float ky = image.getHeight() / (float) textureHeight;
            Rect src = Rect.Companion.makeXYWH(u * kx, v * ky, regionWidth * kx, regionHeight * ky);
            Rect dst = Rect.Companion.makeXYWH(x, y, width, height);
            try (Paint paint = new Paint()) {
                canvas.drawImageRect(image, src, dst, SamplingMode.Companion.getLINEAR(), paint, true);
            }
        } finally {
            canvas.restore();
        }
    }

    /**
     * Host part: one textured quad seen flat (positions in GUI pixels, texture coordinates 0..1, the first colour's
     * alpha applied). The texture region is mapped onto the quad through the affine map its first three corners
     * give; a texture without pixels draws nothing.
     */
    public void drawTexturedQuad(class_2960 texture, float[] positions, float[] uvs, int[] colors) {
        class_1044 tex = client.method_1531().method_4619(texture);
        Image image = tex != null ? tex.skiaImage() : null;
        if (image == null) {
            return;
        }
        float[] u = new float[4];
        float[] v = new float[4];
        for (int i = 0; i < 4; i++) {
            u[i] = uvs[i * 2] * image.getWidth();
            v[i] = uvs[i * 2 + 1] * image.getHeight();
        }
        float du1 = u[1] - u[0], dv1 = v[1] - v[0], du2 = u[2] - u[0], dv2 = v[2] - v[0];
        float det = du1 * dv2 - du2 * dv1;
        if (det == 0) {
            return;
        }
        float dx1 = positions[2] - positions[0], dy1 = positions[3] - positions[1];
        float dx2 = positions[4] - positions[0], dy2 = positions[5] - positions[1];
        Matrix4f affine = new Matrix4f();
        affine.m00((dx1 * dv2 - dx2 * dv1) / det);
        affine.m10((dx2 * du1 - dx1 * du2) / det);
        affine.m01((dy1 * dv2 - dy2 * dv1) / det);
        affine.m11((dy2 * du1 - dy1 * du2) / det);
        affine.m30(positions[0] - affine.m00() * u[0] - affine.m10() * v[0]);
        affine.m31(positions[1] - affine.m01() * u[0] - affine.m11() * v[0]);
        Canvas canvas = begin();
        if (canvas == null) {
            return;
        }
        try (Paint paint = new Paint()) {
            if (concat(canvas, affine)) {
                Rect region = Rect.Companion.makeLTRB(Math.min(Math.min(u[0], u[1]), u[2]), Math.min(Math.min(v[0], v[1]), v[2]),
                        Math.max(Math.max(u[0], u[1]), u[2]), Math.max(Math.max(v[0], v[1]), v[2]));
                paint.setAlpha(colors[0] >>> 24);
                canvas.drawImageRect(image, region, region, SamplingMode.Companion.getLINEAR(), paint, true);
            }
        } finally {
            canvas.restore();
        }
    }

    private static void drawMissing(Canvas canvas, int x, int y, int width, int height) {
        try (Paint black = paint(0xFF000000); Paint magenta = paint(0xFFF800F8)) {
            canvas.drawRect(Rect.Companion.makeXYWH(x, y, width, height), black);
            canvas.drawRect(Rect.Companion.makeXYWH(x, y, width / 2f, height / 2f), magenta);
            canvas.drawRect(Rect.Companion.makeXYWH(x + width / 2f, y + height / 2f, width / 2f, height / 2f), magenta);
        }
    }

    /** Draws an item as a placeholder: a 16x16 tile in a color of its id with the initial of its name. */
    public void method_51427(class_1799 stack, int x, int y) {
        if (stack == null || stack.method_7960()) {
            return;
        }
        String name = stack.getItem().method_7848().getString();
        int hue = stack.getItem().toString().hashCode();
        int color = 0xFF000000 | (0x404040 + (hue & 0x7F7F7F));
        method_25294(x + 1, y + 1, x + 15, y + 15, color);
        method_49601(x + 1, y + 1, 14, 14, 0xFF202020);
        String initial = name.isEmpty() ? "?" : name.substring(0, 1).toUpperCase();
        class_327 tr = client.field_1772;
        method_51433(tr, initial, x + 8 - tr.method_1727(initial) / 2, y + 4, 0xFFFFFFFF, true);
    }

    /** Limits drawing to a rectangle (inside the current limit, if any). */
    public void method_44379(int x1, int y1, int x2, int y2) {
        Rect rect = Rect.Companion.makeLTRB(x1, y1, x2, y2);
        Rect outer = scissors.peek();
        if (outer != null) {
            Rect both = rect.intersect(outer);
            rect = both != null ? both : Rect.Companion.makeLTRB(x1, y1, x1, y1);
        }
        scissors.push(rect);
    }

    public void method_44380() {
        if (scissors.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissors.pop();
    }

    /** Sends what was drawn so far to the framebuffer. */
    public void method_51452() {
        GameGraphics.submit();
    }
}
