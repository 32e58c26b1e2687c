/*
 * Opens the ftbquests quest GUI through reflection, so this code needs no compile-time link to
 * that mod, and reports whether the call went through.
 */
package net.valdator.hud.client.menu;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

public final class QuestShortcut {
    private static final String FTB_QUESTS_CLIENT = "dev.ftb.mods.ftbquests.client.FTBQuestsClient";

    private QuestShortcut() {
    }

    public static boolean open() {
        class_310 client = class_310.method_1551();
        // It gives up when field_1724 is null or when the ftbquests mod isn't loaded.
        if (client.field_1724 == null || !FabricLoader.getInstance().isModLoaded("ftbquests")) {
            return false;
        }
        try {
            // The method is static, so it is invoked with a null receiver. Reflection and linkage
            // failures come back as false.
            Class.forName(FTB_QUESTS_CLIENT).getMethod("openGui").invoke(null);
            return true;
        } catch (ReflectiveOperationException | LinkageError exception) {
            return false;
        }
    }
}
