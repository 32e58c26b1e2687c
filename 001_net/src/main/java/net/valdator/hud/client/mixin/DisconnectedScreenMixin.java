/*
 * After the disconnected screen is constructed, replaces the parent screen it was given with a
 * CubeTitleBootstrapScreen in its short, returning-from-server mode. Whatever parent the caller
 * passed, that screen's parent becomes the 50 ms splash that leads to CubeTitleScreen.
 */
package net.valdator.hud.client.mixin;

import net.valdator.hud.client.menu.CubeTitleBootstrapScreen;
import net.minecraft.class_2561;
import net.minecraft.class_419;
import net.minecraft.class_437;
import net.minecraft.class_9812;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_419.class)
public abstract class DisconnectedScreenMixin {
    @Shadow @Final @Mutable private class_437 field_2456;

    /**
     * Injecting at RETURN runs after the constructor has stored the passed parent, so this
     * assignment overrides it.
     */
    @Inject(method = "<init>(Lnet/minecraft/class_437;Lnet/minecraft/class_2561;Lnet/minecraft/class_9812;Lnet/minecraft/class_2561;)V",
            at = @At("RETURN"))
    private void cubenethud$replaceUnsafeConnectionParent(class_437 originalParent,
                                                          class_2561 title,
                                                          class_9812 info,
                                                          class_2561 buttonLabel,
                                                          CallbackInfo ci) {
        this.field_2456 = new CubeTitleBootstrapScreen(true);
    }
}
