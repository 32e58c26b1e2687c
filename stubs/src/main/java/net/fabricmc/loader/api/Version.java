// Stand-in for the mod loader's Version interface.
package net.fabricmc.loader.api;

/** A mod version as declared. */
public interface Version {
    String getFriendlyString();
}
