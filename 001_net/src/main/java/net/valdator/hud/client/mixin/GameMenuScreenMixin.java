/*
 * Cancels the pause menu's method_25426 at its start and opens PauseMenuScreen instead, so the
 * vanilla pause screen's body never runs.
 */
package net.valdator.hud.client.mixin;

import net.valdator.hud.client.menu.PauseMenuScreen;
import net.minecraft.class_310;
import net.minecraft.class_433;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_433.class)
public abstract class GameMenuScreenMixin {
    @Inject(method = "method_25426", at = @At("HEAD"), cancellable = true)
    private void cubenethud$replacePauseMenu(CallbackInfo ci) {
        // The replacement screen is requested before the cancel, and the original method body is
        // then skipped entirely.
        class_310.method_1551().method_1507(new PauseMenuScreen());
        ci.cancel();
    }
}
