/*
 * Merges bundled Russian raid-dens labels into the addon's language config, but only when the
 * language argument is ru_ru and the addon is loaded. It reads the bundled English and Russian
 * tables and loads the existing config, or starts from an empty object. Each Russian value whose
 * key the English table also defines is copied in when the config lacks that key or still holds
 * the English text. The file is rewritten only if some key changed, and any exception is logged
 * without being rethrown.
 */
package net.valdator.hud.client.compat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes the bundled Russian raid-dens addon labels into the addon's language
 * config overlay when the client language is Russian.
 */
public final class RaidCinematicLanguageInstaller {
    private static final Logger LOGGER = LoggerFactory.getLogger("ValdaTorHUD/RaidLanguage");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String ADDON_ID = "cobblemon_raiddens_addon";
    private static final String CONFIG_FILE = "cobblemon-raiddens-addon-lang.json";

    private RaidCinematicLanguageInstaller() {}

    public static void installIfRussian(String language) {
        // equalsIgnoreCase returns false for a null argument, so a null language is skipped like
        // any other non-Russian code.
        if (!"ru_ru".equalsIgnoreCase(language) || !FabricLoader.getInstance().isModLoaded(ADDON_ID)) return;

        Path config = FabricLoader.getInstance().getConfigDir().resolve(CONFIG_FILE);
        try {
            JsonObject english = bundled("/assets/raidcinematic/lang/en_us.json");
            JsonObject russian = bundled("/assets/raidcinematic/lang/ru_ru.json");
            // Both tables are needed because the English one decides which config values are
            // untouched defaults, so a missing resource returns with nothing written.
            if (english == null || russian == null) return;

            // A config whose top level is not a JSON object throws here and reaches the catch, so
            // that file is not overwritten.
            JsonObject current = Files.exists(config)
                    ? JsonParser.parseString(Files.readString(config, StandardCharsets.UTF_8)).getAsJsonObject()
                    : new JsonObject();
            boolean changed = false;
            // Only replace absent values or untouched English defaults, never a user's customized string.
            for (Map.Entry<String, JsonElement> entry : russian.entrySet()) {
                String key = entry.getKey();
                if (!english.has(key)) continue;
                // getAsString can throw on a non-primitive value, which ends the install in the
                // catch before anything is written.
                String previous = current.has(key) ? current.get(key).getAsString() : null;
                if (previous != null && !previous.equals(english.get(key).getAsString())) continue;
                // For example, if the config holds key k with the English text, that value becomes
                // the Russian text; any other text is kept. deepCopy keeps the config from sharing
                // elements with the bundled tree.
                current.add(key, entry.getValue().deepCopy());
                changed = true;
            }

            if (changed) {
                Files.createDirectories(config.getParent());
                Files.writeString(config, GSON.toJson(current), StandardCharsets.UTF_8);
            }
        } catch (Exception failure) {
            LOGGER.warn("Could not install Russian raid menu labels; existing config was left intact", failure);
        }
    }

    private static JsonObject bundled(String path) throws Exception {
        // Returns null for an absent resource; try-with-resources closes the stream after parsing.
        try (InputStream stream = RaidCinematicLanguageInstaller.class.getResourceAsStream(path)) {
            if (stream == null) return null;
            return JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
