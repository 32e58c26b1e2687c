/*
 * The player's client settings, kept as flags in config/cubenethud-client.properties. A missing
 * file or key means the default (on); every change is written back at once.
 */
package net.valdator.hud.client.ui;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

public final class CubeSettings {
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("cubenethud-client.properties");
    private static final Properties VALUES = load();

    private CubeSettings() {}

    /** Whether the key-hint list is drawn on the HUD (Ctrl + Z toggles it). */
    public static boolean areControlHintsVisible() {
        return flag("controlHints");
    }

    public static void setControlHintsVisible(boolean visible) {
        set("controlHints", visible);
    }

    /** Whether cosmetics are drawn on players. */
    public static boolean areCosmeticsEnabled() {
        return flag("cosmetics");
    }

    /** The settings page's cosmetics switch. */
    public static void setCosmeticsEnabled(boolean enabled) {
        set("cosmetics", enabled);
    }

    private static synchronized boolean flag(String key) {
        return !"false".equals(VALUES.getProperty(key));
    }

    private static synchronized void set(String key, boolean value) {
        VALUES.setProperty(key, Boolean.toString(value));
        // A failed write keeps the choice for this run only.
        try {
            Files.createDirectories(FILE.getParent());
            try (OutputStream output = Files.newOutputStream(FILE)) {
                VALUES.store(output, "ValdaTorHUD settings");
            }
        } catch (Exception ignored) {}
    }

    private static Properties load() {
        Properties values = new Properties();
        if (Files.isRegularFile(FILE)) {
            try (InputStream input = Files.newInputStream(FILE)) {
                values.load(input);
            } catch (Exception ignored) {}
        }
        return values;
    }
}
