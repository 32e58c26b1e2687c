// Stand-in for the game's SplashOverlay (intermediary class_425): the loading overlay shown at start.
package net.minecraft;

import java.util.function.IntSupplier;

/**
 * Progress runs from 0 to 1 over about two seconds, then the overlay fades out for half a second and removes
 * itself; the screen below gets its init when loading is done.
 */
public class class_425 extends class_8020 {
    private static final class_2960 LOGO = class_2960.method_60655("minecraft", "textures/gui/title/mojangstudios.png");
    private static final IntSupplier field_25041 = () -> 0xFFEF323D;
    private static final long LOAD_MILLIS = 2000;
    private static final long FADE_MILLIS = 500;

    private final class_310 field_18217;
    private long start = -1;
    private float field_17770;
    private long doneAt = -1;

    public class_425(class_310 client) {
        this.field_18217 = client;
    }

    /** Registers the overlay's textures (the logo is read from the resources when drawn). */
    public static void method_18819(class_310 client) {
        client.method_1531().method_4619(LOGO);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        long now = System.currentTimeMillis();
        if (start < 0) {
            start = now;
        }
        field_17770 = Math.min(1.0F, (now - start) / (float) LOAD_MILLIS);
        if (field_17770 >= 1.0F && doneAt < 0) {
            doneAt = now;
        }
        float fade = doneAt < 0 ? 1.0F : 1.0F - Math.min(1.0F, (now - doneAt) / (float) FADE_MILLIS);
        int w = context.method_51421();
        int h = context.method_51443();
        int alpha = Math.round(fade * 255) << 24;
        context.method_25294(0, 0, w, h, (field_25041.getAsInt() & 0xFFFFFF) | alpha);
        int logoH = Math.min(w / 4, h / 4);
        int logoW = logoH * 4;
        int x = (w - logoW) / 2;
        int y = h / 2 - logoH;
        context.method_25293(LOGO, x, y, logoW / 2, logoH, -0.0625F, 0.0F, 120, 60, 120, 120);
        context.method_25293(LOGO, x + logoW / 2, y, logoW / 2, logoH, 0.0625F, 60.0F, 120, 60, 120, 120);
        int barTop = (int) (h * 0.8325);
        int barHalf = Math.min((int) (w * 0.75), h) / 2;
        this.method_18103(context, w / 2 - barHalf, barTop - 5, w / 2 + barHalf, barTop + 5, fade);
        if (doneAt >= 0 && now - doneAt >= FADE_MILLIS) {
            field_18217.setOverlay(null);
        }
    }

    private void method_18103(class_332 context, int minX, int minY, int maxX, int maxY, float opacity) {
        int fill = Math.round((maxX - minX - 2) * field_17770);
        int white = (Math.round(opacity * 255) << 24) | 0xFFFFFF;
        context.method_25294(minX + 2, minY + 2, minX + fill, maxY - 2, white);
        context.method_49601(minX, minY, maxX - minX, maxY - minY, white);
    }

    /** The overlay is done once it has faded out. */
    public boolean isDone() {
        return doneAt >= 0 && System.currentTimeMillis() - doneAt >= FADE_MILLIS;
    }
}
