// Stand-in for the mod loader API's ResourcePackActivationType.
package net.fabricmc.fabric.api.resource;

/** How a built-in resource pack is enabled. */
public enum ResourcePackActivationType {
    ALWAYS_ENABLED
}
