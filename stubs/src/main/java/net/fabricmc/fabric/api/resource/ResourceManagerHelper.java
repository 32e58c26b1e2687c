// Stand-in for the mod loader API's ResourceManagerHelper.
package net.fabricmc.fabric.api.resource;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_2960;

/** Built-in resource packs: a folder `resourcepacks/<path>` inside a mod's resources. */
public final class ResourceManagerHelper {
    private static final List<Path> BUILTIN_PACKS = new ArrayList<>();

    private ResourceManagerHelper() {
    }

    /** Registers the mod's pack folder named by the id's path; false when the mod has no such folder. */
    public static boolean registerBuiltinResourcePack(class_2960 id, ModContainer container,
                                                      ResourcePackActivationType activationType) {
        Optional<Path> root = container.findPath("resourcepacks/" + id.method_12832());
        if (root.isEmpty()) {
            return false;
        }
        synchronized (BUILTIN_PACKS) {
            BUILTIN_PACKS.add(root.get());
        }
        return true;
    }

    /** The roots of the registered packs (used by the stand-in host). */
    public static List<Path> builtinPacks() {
        synchronized (BUILTIN_PACKS) {
            return List.copyOf(BUILTIN_PACKS);
        }
    }
}
