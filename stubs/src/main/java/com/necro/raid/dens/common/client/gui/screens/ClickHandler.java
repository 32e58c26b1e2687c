// Stand-in for the raid dens mod's ClickHandler (the screen that takes clicks for the raid overlays).
package com.necro.raid.dens.common.client.gui.screens;

import com.necro.raid.dens.common.client.gui.RaidDenGuiManager;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/** A see-through screen; a click claims the reward at the head of the overlay queue. */
public class ClickHandler extends class_437 {
    public static final ClickHandler SCREEN = new ClickHandler();

    public ClickHandler() {
        super(class_2561.method_43473());
    }

    /** Ticks the screen (declared here: the mod's mixin targets this class's tick). */
    @Override
    public void method_25393() {
        super.method_25393();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (RaidDenGuiManager.OVERLAY_QUEUE.peekFirst() instanceof RaidRewardOverlay) {
            context.method_25300(field_22793, "Raid reward: click to claim", field_22789 / 2, field_22790 / 2, 0xFFFFFFFF);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (RaidDenGuiManager.OVERLAY_QUEUE.peekFirst() instanceof RaidRewardOverlay) {
            RaidDenGuiManager.OVERLAY_QUEUE.removeFirst();
            return true;
        }
        return false;
    }
}
