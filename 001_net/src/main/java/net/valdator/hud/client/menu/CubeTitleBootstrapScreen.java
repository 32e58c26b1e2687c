/*
 * Shows a dark splash with the title and a loading line, then replaces itself with CubeTitleScreen
 * once a delay has passed. The delay is measured from the first rendered frame, not from
 * construction. The openingMenu flag makes the switch fire once, and the screen cannot be closed
 * with Escape.
 */
package net.valdator.hud.client.menu;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class CubeTitleBootstrapScreen extends class_437 {
    private final long transitionDelayNanos;
    private long firstRenderedAt;
    private boolean openingMenu;

    public CubeTitleBootstrapScreen() {
        this(false);
    }

    public CubeTitleBootstrapScreen(boolean returningFromServer) {
        super(class_2561.method_43470("valdator.me"));
        // A return from a server waits 50 ms (50_000_000 ns). A fresh start waits 2.5 s
        // (2_500_000_000 ns).
        this.transitionDelayNanos = returningFromServer ? 50_000_000L : 2_500_000_000L;
    }

    @Override
    public void method_25393() {
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xFF08090D);
        class_2561 title = class_2561.method_43470("valdator.me");
        class_2561 subtitle = class_2561.method_43470("Загрузка интерфейса...");
        context.method_27534(this.field_22793, title, this.field_22789 / 2, this.field_22790 / 2 - 10, 0xFFD15BFF);
        context.method_27534(this.field_22793, subtitle, this.field_22789 / 2, this.field_22790 / 2 + 10, 0xFFB5BAC5);

        // Zero means nothing has been drawn yet, so time spent before the screen first appears is
        // not counted toward the delay.
        if (this.firstRenderedAt == 0L) {
            this.firstRenderedAt = System.nanoTime();
        }
        if (!this.openingMenu && System.nanoTime() - this.firstRenderedAt >= this.transitionDelayNanos) {
            // The flag is set before the switch is requested, so frames rendered before the new
            // screen takes over don't request it again.
            this.openingMenu = true;
            class_310.method_1551().execute(() -> class_310.method_1551().method_1507(new CubeTitleScreen()));
        }
    }

    @Override
    public boolean method_25422() {
        // False keeps Escape from dismissing the splash before the menu opens.
        return false;
    }
}
