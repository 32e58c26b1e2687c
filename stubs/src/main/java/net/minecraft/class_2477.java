// Stand-in for the game's Language (intermediary class_2477): translations from the assets' lang files.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import standin.game.GameResources;

public class class_2477 {
    private static class_2477 instance;
    private static String instanceLang;

    private final Map<String, String> entries = new HashMap<>();

    private class_2477(String lang) {
        load("en_us");
        if (!lang.equals("en_us")) {
            load(lang);
        }
    }

    private void load(String lang) {
        for (String ns : GameResources.namespaces()) {
            try (InputStream in = GameResources.open("/assets/" + ns + "/lang/" + lang + ".json")) {
                if (in == null) {
                    continue;
                }
                JsonObject obj = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                    entries.put(e.getKey(), e.getValue().getAsString());
                }
            } catch (Exception e) {
                System.err.println("[host] cannot read lang file " + ns + "/" + lang + ": " + e);
            }
        }
    }

    /** The language of the game options (loaded again when the option changes). */
    public static synchronized class_2477 method_10517() {
        // The game's Language.getInstance only returns whichever instance was last installed and
        // reads no options; this stub reads the language option and loads the lang files itself.
        class_310 client = class_310.method_1551();
        String lang = client != null ? client.field_1690.field_1883 : class_315.defaultLanguage();
        if (instance == null || !lang.equals(instanceLang)) {
            instance = new class_2477(lang);
            instanceLang = lang;
        }
        return instance;
    }

    public String method_48307(String key) {
        return entries.getOrDefault(key, key);
    }

}
