/*
 * Exposes the player skin texture's field_5210 as a File getter.
 */
package net.valdator.hud.client.mixin;

import java.io.File;

import net.minecraft.class_1046;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1046.class)
public interface PlayerSkinTextureAccessor {
    @Accessor("field_5210")
    File valdator$getCacheFile();
}
