// Stand-in for the mod loader's client entrypoint interface (ClientModInitializer).
package net.fabricmc.api;

/** A mod's client entrypoint, called once by the loader at start. */
@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
