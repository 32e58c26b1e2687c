/*
 * Hooks the player renderer in three places. After construction, it adds a CosmeticFeatureRenderer
 * layer through LivingEntityRendererAccessor. When method_4216 returns, it swaps in a masked
 * texture if a cosmetic skin mask applies to the player. After the name-label method, it draws the
 * guild line through GuildNameplateRenderer.
 */
package net.valdator.hud.client.mixin;

import net.valdator.hud.client.cosmetics.CosmeticFeatureRenderer;
import net.valdator.hud.client.cosmetics.MaskedPlayerSkinProvider;
import net.valdator.hud.client.cosmetics.runtime.cosmetics.skinmask.SkinMask;
import net.valdator.hud.client.guild.GuildNameplateRenderer;
import net.minecraft.class_1007;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3883;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1007.class)
public abstract class PlayerEntityRendererMixin {
    @Inject(method = "<init>", at = @At("TAIL"))
    private void valdator$addCosmetics(class_5617.class_5618 context,
                                     boolean slim,
                                     CallbackInfo ci) {
        // Each constructed player renderer, with slim true or false, gets its own cosmetic layer.
        // The mixin is cast through its accessor interface to reach the invoker.
        class_1007 renderer = (class_1007) (Object) this;
        ((LivingEntityRendererAccessor) this).valdator$addFeature(
                new CosmeticFeatureRenderer((class_3883) renderer));
    }

    @Inject(method = "method_4216(Lnet/minecraft/class_742;)Lnet/minecraft/class_2960;",
            at = @At("RETURN"), cancellable = true)
    private void valdator$applyCosmeticSkinMask(class_742 player,
            CallbackInfoReturnable<class_2960> ci) {
        // With no mask, the vanilla texture stands. If the provider returns null, the original
        // identifier is also kept.
        SkinMask mask = CosmeticFeatureRenderer.currentSkinMask(player);
        if (mask == null) return;
        class_2960 masked = MaskedPlayerSkinProvider.INSTANCE.provide(
                ci.getReturnValue(), mask);
        if (masked != null) ci.setReturnValue(masked);
    }

    /**
     * TAIL draws the guild line after the method's own name drawing, reusing its matrices, vertex
     * consumers and light.
     */
    @Inject(method = "method_4213(Lnet/minecraft/class_742;Lnet/minecraft/class_2561;Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;IF)V",
            at = @At("TAIL"))
    private void valdator$renderGuildBelowName(class_742 player,
                                             class_2561 name,
                                             class_4587 matrices,
                                             class_4597 vertices,
                                             int light,
                                             float tickDelta,
                                             CallbackInfo ci) {
        GuildNameplateRenderer.render(player, matrices, vertices, light, tickDelta);
    }
}
