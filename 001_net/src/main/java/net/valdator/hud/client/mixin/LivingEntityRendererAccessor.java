/*
 * Lets code outside the class call method_4046 on a living-entity renderer to add a render
 * feature, returning its boolean result.
 */
package net.valdator.hud.client.mixin;

import net.minecraft.class_3887;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_922.class)
public interface LivingEntityRendererAccessor {
    @Invoker("method_4046") boolean valdator$addFeature(class_3887<?, ?> feature);
}
