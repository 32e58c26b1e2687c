// Stand-in for the mod loader's ModMetadata interface.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

/** What a mod declares about itself. */
public interface ModMetadata {
    Version getVersion();
}
