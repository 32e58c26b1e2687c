/*
 * Applies to every screen: when RaidRewardCursorController reports that a required reward choice
 * is open, method_25422 returns false so Escape cannot close that screen. Other screens keep their
 * own answer.
 */
package net.valdator.hud.client.mixin;

import net.valdator.hud.client.compat.RaidRewardCursorController;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_437.class)
public abstract class RaidRewardScreenMixin {
    @Inject(method = "method_25422", at = @At("HEAD"), cancellable = true)
    private void cubenethud$requireRewardAnswer(CallbackInfoReturnable<Boolean> cir) {
        // Setting the return value at HEAD cancels the method, so the screen's normal answer is
        // never computed.
        if (RaidRewardCursorController.isRequiredChoice(this)) cir.setReturnValue(false);
    }
}
