package net.valdator.hud.client;

import net.fabricmc.loader.api.FabricLoader;

/** Formats the Cobblemon release installed beside ValdaTorHUD. */
public final class CobblemonVersion {
    /**
     * Drops build metadata after the first '+'; for example 1.6.1+1.21.1 becomes "COBBLEMON
     * 1.6.1".
     */
    private static final String LABEL = FabricLoader.getInstance().getModContainer("cobblemon")
            .map(container -> container.getMetadata().getVersion().getFriendlyString())
            .map(version -> version.split("\\+", 2)[0])
            .map(version -> "COBBLEMON " + version)
            .orElse("COBBLEMON");

    private CobblemonVersion() { }

    /** Version label, or plain {@code COBBLEMON} when Cobblemon is not installed locally. */
    public static String label() { return LABEL; }
}
