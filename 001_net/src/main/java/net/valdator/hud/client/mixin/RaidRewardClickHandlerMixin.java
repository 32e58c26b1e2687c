/*
 * Skips the method_25393 tick of the raid dens ClickHandler whenever RaidRewardCursorController
 * reports that the handler has a required reward choice. @Pseudo lets the mixin load even when the
 * raid dens mod is absent.
 */
package net.valdator.hud.client.mixin;

import com.necro.raid.dens.common.client.gui.screens.ClickHandler;

import net.valdator.hud.client.compat.RaidRewardCursorController;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(ClickHandler.class)
public abstract class RaidRewardClickHandlerMixin {
    @Inject(method = "method_25393", at = @At("HEAD"), cancellable = true)
    private void cubenethud$holdRewardCursor(CallbackInfo ci) {
        // The handler passes itself, so the controller decides per instance. When it returns
        // false, the tick runs normally.
        if (RaidRewardCursorController.isRequiredChoice(this)) ci.cancel();
    }
}
