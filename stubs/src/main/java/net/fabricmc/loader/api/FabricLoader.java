// Stand-in for the mod loader's FabricLoader interface.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;

/** The loader's view of the loaded mods and of the game folders. */
public interface FabricLoader {
    static FabricLoader getInstance() {
        return standin.game.ModLoader.instance();
    }

    Optional<ModContainer> getModContainer(String id);

    boolean isModLoaded(String id);

    Path getConfigDir();

    Path getGameDir();
}
