/*
 * Draws the tournament HUD with the same draw context at the end of method_1753 on the in-game
 * HUD.
 */
package net.valdator.hud.client.mixin;

import net.valdator.hud.client.tournament.TournamentHudRenderer;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public abstract class InGameHudMixin {
    @Inject(method = "method_1753", at = @At("TAIL"))
    private void cubenethud$renderTournamentAboveTab(class_332 context,
                                                     class_9779 tickCounter,
                                                     CallbackInfo ci) {
        // The TAIL placement draws this after everything the hooked method drew, so it lies on top
        // of that output.
        TournamentHudRenderer.render(context);
    }
}
