// Stand-in for the mod loader's ModContainer interface.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

/** One loaded mod: its metadata and its resources. */
public interface ModContainer {
    ModMetadata getMetadata();

    /** Resolves a path inside the mod's resources; empty when it is not there. */
    Optional<Path> findPath(String file);
}
