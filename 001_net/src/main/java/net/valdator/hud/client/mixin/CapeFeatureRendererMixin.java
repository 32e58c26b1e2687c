/*
 * Hooks the start of the cape layer's render method and cancels it for players whose cosmetics
 * report that the vanilla cape should be hidden. It does this only while cosmetics are enabled in
 * CubeSettings. For every other player, and whenever cosmetics are off, the cape renders normally.
 */
package net.valdator.hud.client.mixin;

import net.valdator.hud.client.cosmetics.CosmeticsClientState;
import net.valdator.hud.client.ui.CubeSettings;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_972;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_972.class)
public abstract class CapeFeatureRendererMixin {
    /**
     * The HEAD injection is cancellable, so the whole method can be skipped before anything is
     * drawn. The descriptor must match the target's parameters exactly, or the hook won't apply.
     */
    @Inject(method = "method_4177(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_742;FFFFFF)V",
            at = @At("HEAD"), cancellable = true)
    private void valdator$hideCapeForBackCosmetics(class_4587 matrices,
                                                  class_4597 vertices,
                                                  int light,
                                                  class_742 player,
                                                  float limbAngle,
                                                  float limbDistance,
                                                  float tickDelta,
                                                  float animationProgress,
                                                  float headYaw,
                                                  float headPitch,
                                                  CallbackInfo ci) {
        // The settings check comes first, so with cosmetics off no per-player lookup by
        // method_5667 is made.
        if (CubeSettings.areCosmeticsEnabled()
                && CosmeticsClientState.hidesVanillaCape(player.method_5667())) {
            ci.cancel();
        }
    }
}
