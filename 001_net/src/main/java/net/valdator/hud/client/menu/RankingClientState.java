/*
 * Holds the latest ranking snapshot as one JSON object keyed by category. accept replaces it
 * whole, and entries reads one category from it.
 */
package net.valdator.hud.client.menu;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class RankingClientState {
    private static JsonObject snapshot = new JsonObject();
    private RankingClientState() {}

    public static void accept(String json) {
        try {
            snapshot = JsonParser.parseString(json).getAsJsonObject();
        } catch (Exception ignored) {
            snapshot = new JsonObject();
        }
    }

    /**
     * A missing or non-array category yields a fresh empty array. A present one returns the
     * snapshot's own array.
     */
    public static JsonArray entries(String category) {
        return snapshot.has(category) && snapshot.get(category).isJsonArray()
                ? snapshot.getAsJsonArray(category) : new JsonArray();
    }
}
