// Stand-in for the Flashback mod's replay browser (SelectReplayScreen).
package com.moulberry.flashback.screen.select_replay;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class SelectReplayScreen extends class_437 {
    private final class_437 parent;

    public SelectReplayScreen(class_437 parent) {
        super(class_2561.method_43470("Replays"));
        this.parent = parent;
    }

    /**
     * Always says there are no replays, unlike Flashback's screen, which lists saved replays.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, title, field_22789 / 2, 20, 0xFFFFFFFF);
        context.method_27534(field_22793, class_2561.method_43470("No replays yet"), field_22789 / 2, 50, 0xFFAAAAAA);
    }

    /** Esc goes back to the screen it was opened from. */
    @Override
    public void method_25419() {
        class_310.method_1551().method_1507(parent);
    }
}
