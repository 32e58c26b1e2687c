/*
 * Rewrites the screen argument of method_1507 before the method body uses it. The vanilla title
 * screen becomes the bootstrap splash, and any class_433 request becomes PauseMenuScreen. A
 * PauseMenuScreen request made while the FTB quest screen is current becomes null. Any other
 * screen passes through untouched.
 */
package net.valdator.hud.client.mixin;

import net.valdator.hud.client.menu.CubeTitleBootstrapScreen;
import net.valdator.hud.client.menu.PauseMenuScreen;
import net.minecraft.class_310;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_442;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_310.class)
public abstract class MinecraftClientMixin {
    @ModifyVariable(method = "method_1507", at = @At("HEAD"), argsOnly = true)
    private class_437 cubenethud$replaceTitleScreen(class_437 requested) {
        if (requested instanceof class_442) {
            return new CubeTitleBootstrapScreen();
        }
        // This check comes before the class_433 one, so a pause request made over the quest screen
        // yields null rather than a menu.
        if (requested instanceof PauseMenuScreen && cubenethud$isFtbQuestScreen()) {
            return null;
        }
        if (requested instanceof class_433) {
            return new PauseMenuScreen();
        }
        return requested;
    }

    /**
     * Recognises the quest screen by class names through reflection, so there is no compile
     * dependency on the FTB mods. Any reflection or linkage failure counts as "not a quest
     * screen".
     */
    private boolean cubenethud$isFtbQuestScreen() {
        class_437 current = class_310.method_1551().field_1755;
        if (current == null
                || !current.getClass().getName().equals("dev.ftb.mods.ftblibrary.ui.ScreenWrapper")) {
            return false;
        }
        try {
            Object gui = current.getClass().getMethod("getGui").invoke(current);
            return gui != null && gui.getClass().getName().equals(
                    "dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen");
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return false;
        }
    }
}
