/*
 * Lets cosmetics repose a player model for one call without the edits carrying into the next. When
 * method_17087 returns for a player, six parts' values are saved into a 36-float buffer, and then
 * CosmeticFeatureRenderer animates the parts and sets their visibility. At the start of the next
 * method_17087 call on the same model, the saved values are written back first, so that call
 * begins from the earlier result rather than the cosmetic edits.
 */
package net.valdator.hud.client.mixin;

import net.valdator.hud.client.cosmetics.CosmeticFeatureRenderer;
import net.minecraft.class_1309;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_591.class)
public abstract class PlayerEntityModelMixin<T extends class_1309> {
    /**
     * Holds six values per part for six parts, with the parts at offsets 0, 6, 12, 18, 24 and 30.
     * There is one buffer per model instance.
     */
    @Unique private final float[] valdator$vanillaPose = new float[36];
    /**
     * This stays false until the first player capture, so restore never writes the untouched
     * all-zero buffer onto the parts.
     */
    @Unique private boolean valdator$hasVanillaPose;

    @Inject(method = "method_17087(Lnet/minecraft/class_1309;FFFFF)V", at = @At("HEAD"))
    private void valdator$restoreVanillaPose(T entity,
                                            float limbAngle,
                                            float limbDistance,
                                            float animationProgress,
                                            float headYaw,
                                            float headPitch,
                                            CallbackInfo ci) {
        if (!this.valdator$hasVanillaPose) {
            return;
        }
        // Restore runs for any entity passed to this model once a capture exists, because the flag
        // belongs to the model, not to an entity.
        class_591<?> model = (class_591<?>) (Object) this;
        valdator$restore(model.field_3398, 0);
        valdator$restore(model.field_3391, 6);
        valdator$restore(model.field_3401, 12);
        valdator$restore(model.field_27433, 18);
        valdator$restore(model.field_3392, 24);
        valdator$restore(model.field_3397, 30);
    }

    @Inject(method = "method_17087(Lnet/minecraft/class_1309;FFFFF)V", at = @At("RETURN"))
    private void valdator$applyCosmeticPose(T entity,
                                           float limbAngle,
                                           float limbDistance,
                                           float animationProgress,
                                           float headYaw,
                                           float headPitch,
                                           CallbackInfo ci) {
        // Only players are captured and altered. Other entities keep the vanilla result.
        if (entity instanceof class_742 player) {
            class_591<class_742> model = (class_591<class_742>) (Object) this;
            // The capture runs before the cosmetic calls, so the buffer holds this call's output
            // without cosmetic edits.
            valdator$capture(model.field_3398, 0);
            valdator$capture(model.field_3391, 6);
            valdator$capture(model.field_3401, 12);
            valdator$capture(model.field_27433, 18);
            valdator$capture(model.field_3392, 24);
            valdator$capture(model.field_3397, 30);
            this.valdator$hasVanillaPose = true;
            CosmeticFeatureRenderer.applyPlayerAnimations(
                    player, model, limbDistance, animationProgress);
            CosmeticFeatureRenderer.applyVanillaPartVisibility(player, model);
        }
    }

    @Unique
    private void valdator$capture(class_630 part, int offset) {
        // The field order here must match valdator$restore exactly, or values land on the wrong
        // axes after restore.
        this.valdator$vanillaPose[offset] = part.field_3657;
        this.valdator$vanillaPose[offset + 1] = part.field_3656;
        this.valdator$vanillaPose[offset + 2] = part.field_3655;
        this.valdator$vanillaPose[offset + 3] = part.field_3654;
        this.valdator$vanillaPose[offset + 4] = part.field_3675;
        this.valdator$vanillaPose[offset + 5] = part.field_3674;
    }

    @Unique
    private void valdator$restore(class_630 part, int offset) {
        part.field_3657 = this.valdator$vanillaPose[offset];
        part.field_3656 = this.valdator$vanillaPose[offset + 1];
        part.field_3655 = this.valdator$vanillaPose[offset + 2];
        part.field_3654 = this.valdator$vanillaPose[offset + 3];
        part.field_3675 = this.valdator$vanillaPose[offset + 4];
        part.field_3674 = this.valdator$vanillaPose[offset + 5];
    }
}
