/*
 * The Ctrl + Z shortcut that the HUD's key-hint list names: it shows or hides that list, and the
 * choice is kept in CubeSettings.
 */
package net.valdator.hud.client.hud;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.valdator.hud.client.ui.CubeSettings;
import org.lwjgl.glfw.GLFW;

public final class ControlHintsController {
    private ControlHintsController() {}

    public static void initialize() {
        class_304 toggleKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.cubenethud.toggle_hints",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_Z,
                "category.cubenethud"));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            while (toggleKey.method_1436()) {
                // Only Z with Ctrl held in the world toggles; a plain Z does nothing.
                if (client.field_1724 != null && client.field_1755 == null && class_437.method_25441()) {
                    CubeSettings.setControlHintsVisible(!CubeSettings.areControlHintsVisible());
                }
            }
        });
    }
}
