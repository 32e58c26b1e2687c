/*
 * Keeps the daily online rewards the server reports on cobbleplus:daily_online: the stages of the
 * day and the ticks played today. Messages follow the cobbleplus envelope: S2C {"v":1,"t":kind,...}
 * with kind "state" (the data) or "show" (the data, then the rewards screen opens); C2S
 * {"a":action,...,"v":1} with hello, refresh and claim. The played time counts on from the moment
 * the server reported it, so the screen's progress moves while it is open.
 */
package net.valdator.hud.client.dailyonline;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.valdator.hud.client.network.DailyOnlinePayload;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DailyOnlineClientState {
    private static final Logger LOGGER = LoggerFactory.getLogger("ValdaTorHUD/DailyOnline");

    private static volatile List<Stage> stages = List.of();
    private static volatile long todayTicks;
    private static volatile long receivedAt;

    private DailyOnlineClientState() {
    }

    public record ItemReward(String id, int count) {
    }

    public record MoneyReward(int amount) {
    }

    public record Stage(String id, String title, String description, int minutes, int color, boolean claimed,
                        List<ItemReward> items, List<MoneyReward> money) {
    }

    public static boolean available() {
        return ClientPlayNetworking.canSend(DailyOnlinePayload.ID);
    }

    public static List<Stage> stages() {
        return stages;
    }

    /** Ticks played today: the server's count plus the time since it came, at 20 ticks a second. */
    public static long todayTicks() {
        if (receivedAt == 0L) return todayTicks;
        return todayTicks + (System.currentTimeMillis() - receivedAt) / 50L;
    }

    public static void hello() {
        send("hello", null);
    }

    public static void refresh() {
        send("refresh", null);
    }

    /** Sends the claim only for a known stage that is not claimed yet and whose time is played. */
    public static void claim(String stageId) {
        for (Stage stage : stages) {
            if (stage.id().equals(stageId)) {
                if (!stage.claimed() && todayTicks() >= stage.minutes() * 1_200L) send("claim", stageId);
                return;
            }
        }
    }

    public static void accept(DailyOnlinePayload payload) {
        try {
            JsonObject root = JsonParser.parseString(new String(payload.data(), StandardCharsets.UTF_8)).getAsJsonObject();
            if (integer(root, "v") != 1) return;
            String kind = string(root, "t");
            if (!kind.equals("state") && !kind.equals("show")) return;
            List<Stage> next = new ArrayList<>();
            for (JsonElement element : array(root, "stages")) {
                JsonObject stage = element.getAsJsonObject();
                List<ItemReward> items = new ArrayList<>();
                for (JsonElement item : array(stage, "items")) {
                    items.add(new ItemReward(string(item.getAsJsonObject(), "id"), integer(item.getAsJsonObject(), "count")));
                }
                List<MoneyReward> money = new ArrayList<>();
                for (JsonElement amount : array(stage, "money")) {
                    money.add(new MoneyReward(integer(amount.getAsJsonObject(), "amount")));
                }
                next.add(new Stage(string(stage, "id"), string(stage, "title"), string(stage, "description"),
                        integer(stage, "minutes"), integer(stage, "color"),
                        stage.has("claimed") && stage.get("claimed").getAsBoolean(), List.copyOf(items), List.copyOf(money)));
            }
            stages = List.copyOf(next);
            todayTicks = root.has("todayTicks") ? root.get("todayTicks").getAsLong() : 0L;
            receivedAt = System.currentTimeMillis();
            if (kind.equals("show")) {
                class_310 client = class_310.method_1551();
                if (!(client.field_1755 instanceof DailyOnlineRewardsScreen)) client.method_1507(new DailyOnlineRewardsScreen());
            }
        } catch (RuntimeException exception) {
            LOGGER.warn("Cannot read daily online rewards", exception);
        }
    }

    public static void clear() {
        stages = List.of();
        todayTicks = 0L;
        receivedAt = 0L;
    }

    private static void send(String action, String stageId) {
        if (!available()) return;
        JsonObject json = new JsonObject();
        json.addProperty("a", action);
        if (stageId != null) json.addProperty("id", stageId);
        json.addProperty("v", 1);
        ClientPlayNetworking.send(new DailyOnlinePayload(json.toString().getBytes(StandardCharsets.UTF_8)));
    }

    private static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    private static int integer(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsInt() : 0;
    }

    private static JsonArray array(JsonObject json, String key) {
        return json.has(key) && json.get(key).isJsonArray() ? json.getAsJsonArray(key) : new JsonArray();
    }
}
