/*
 * Draws a tournament overlay on the game HUD: a stack of short-lived notices at the top centre
 * and, below them, a panel showing the last result, the current match or a waiting message.
 * Notices come in through push, either from other code or from onSnapshot, which compares each new
 * state against the match and winner ids it last announced so that each one is announced only
 * once. render reads TournamentClientState.snapshot() on every call and drops expired notices
 * first, so the status panel sits directly below whichever notices remain. All state is static and
 * shared between these calls, and every JSON read goes through lenient helpers that return empty
 * values instead of throwing.
 */
package net.valdator.hud.client.tournament;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

public final class TournamentHudRenderer {
    /**
     * Lifetime of a notice in milliseconds, and also the full length of its shrinking progress
     * bar.
     */
    private static final long NOTICE_MILLIS = 5000L;
    /**
     * Holds the oldest notice first, so evicting from the front removes the oldest one.
     */
    private static final Deque<Notice> NOTICES = new ArrayDeque<>();
    /**
     * Ids already announced; onSnapshot announces only when a value differs from these.
     */
    private static String lastAnnouncedMatch = "";
    private static String lastAnnouncedWinner = "";

    private TournamentHudRenderer() {}

    /**
     * Null or blank text is dropped, and at most three notices are kept, so a fourth push evicts
     * the oldest.
     */
    public static void push(String text, boolean error) {
        if (text == null || text.isBlank()) return;
        NOTICES.addLast(new Notice(text, error, System.currentTimeMillis()));
        while (NOTICES.size() > 3) NOTICES.removeFirst();
    }

    /**
     * Only current is read, and it is compared against the stored ids rather than against
     * previous.
     */
    public static void onSnapshot(JsonObject previous, JsonObject current) {
        if (!bool(current, "registered")) {
            // While the viewer is not registered, the current ids are still recorded, so
            // registering later does not announce a match that is already under way.
            NOTICES.clear(); lastAnnouncedMatch = string(current, "activeMatch"); lastAnnouncedWinner = string(current, "lastWinner"); return;
        }
        String active = string(current, "activeMatch");
        if (!active.isBlank() && !active.equals(lastAnnouncedMatch)) {
            JsonObject match = findMatch(current, active);
            if (match != null && containsViewer(current, match)) push("Ваш соперник " + opponent(current, match), false);
            // The id is recorded even when the match is not found or the viewer is not in it, so
            // that match is never announced later.
            lastAnnouncedMatch = active;
        }
        String winner = string(current, "lastWinner");
        if (!winner.isBlank() && !winner.equals(lastAnnouncedWinner)) {
            push("Матч завершён. Победитель " + winner, false);
            lastAnnouncedWinner = winner;
        }
        // This runs after both announcements, so a winner in the same snapshot as IDLE is still
        // shown. Clearing the match, and keeping only the winner this snapshot still carries, lets
        // the same ids be announced again next time without repeating the notice on every IDLE snapshot.
        if ("IDLE".equals(string(current, "phase"))) { lastAnnouncedMatch = ""; lastAnnouncedWinner = winner; }
    }

    public static void render(class_332 context) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1690.field_1842) return;
        if (client.field_1755 instanceof TournamentLiveScreen) return;
        class_327 font = client.field_1772;
        long now = System.currentTimeMillis();
        // Expired notices are removed before layout, so y below reflects only the live ones.
        NOTICES.removeIf(n -> now - n.createdAt >= NOTICE_MILLIS);
        int center = context.method_51421() / 2;
        int y = 7;
        for (Notice notice : NOTICES) {
            // Text width plus padding, clamped to 170 to 360: a 100 px text gives 124, then 170;
            // longer text is trimmed to width - 20.
            int width = Math.min(360, Math.max(170, font.method_1727(notice.text) + 24));
            int x = center - width / 2;
            int accent = notice.error ? 0xFFFF6174 : 0xFF54D9A0;
            panel(context, x, y, width, 22, accent);
            String visible = font.method_27523(notice.text, width - 20);
            context.method_25303(font, visible, x + 10, y + 6, 0xFFF5F7FF);
            // Fraction of lifetime remaining: a notice 2000 ms old gives 1 - 0.4 = 0.6 of the bar.
            float left = 1.0F - Math.min(1.0F, (now - notice.createdAt) / (float) NOTICE_MILLIS);
            context.method_25294(x + 1, y + 20, x + 1 + Math.round((width - 2) * left), y + 22, accent);
            y += 26;
        }

        JsonObject state = TournamentClientState.snapshot();
        // The panel appears only while registered and in phase RUNNING or DRAFT.
        if (!bool(state, "registered") || (!"RUNNING".equals(string(state, "phase")) && !"DRAFT".equals(string(state, "phase")))) return;
        String activeId = string(state, "activeMatch");
        JsonObject match = findMatch(state, activeId);
        long resultUntil = number(state, "lastResultExpiresAt");
        String title;
        String subtitle;
        int accent;
        // A recent winner takes priority over the active match until lastResultExpiresAt has
        // passed.
        if (resultUntil > now && !string(state, "lastWinner").isBlank()) {
            title = "Победитель " + string(state, "lastWinner");
            subtitle = string(state, "lastMatchLabel");
            accent = 0xFF54D9A0;
        } else if (match != null) {
            boolean mine = containsViewer(state, match);
            title = mine ? "ВЫ ПРОТИВ " + opponent(state, match) : string(match, "p1") + "  —  " + string(match, "p2");
            subtitle = statusName(string(match, "status"));
            accent = mine ? 0xFFC29BFF : 0xFF6CA8FF;
        } else {
            title = "Ожидание следующего матча";
            subtitle = "Сетка обновится автоматически";
            accent = 0xFF818999;
        }
        int width = 270;
        int x = center - width / 2;
        panel(context, x, y, width, 31, accent);
        drawCentered(context, font, font.method_27523(title, width - 16), center, y + 5, 0xFFF5F7FF);
        long start = number(state, "stageStartedAt");
        long deadline = number(state, "stageDeadlineAt");
        // The timer shows only before the deadline: 125000 ms left is shown as "02:05".
        String timer = deadline > now ? " · " + format(deadline - now) : "";
        drawCentered(context, font, subtitle + timer, center, y + 17, 0xFF9EA6B5);
        // The bar needs a positive stage length: with start 0, deadline 60000 and now 45000, the
        // fraction is 0.25.
        if (deadline > start && deadline > now) {
            float fraction = Math.max(0.0F, Math.min(1.0F, (deadline - now) / (float) (deadline - start)));
            context.method_25294(x + 1, y + 29, x + 1 + Math.round((width - 2) * fraction), y + 31, accent);
        }
    }

    /**
     * Draws a one-pixel border, a dark fill and a two-pixel accent stripe on the left edge.
     */
    private static void panel(class_332 c, int x, int y, int w, int h, int accent) {
        c.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, 0xB22C3240);
        c.method_25294(x, y, x + w, y + h, 0xE611141C);
        c.method_25294(x, y, x + 2, y + h, accent);
    }

    private static void drawCentered(class_332 c, class_327 f, String text, int center, int y, int color) {
        c.method_25303(f, text, center - f.method_1727(text) / 2, y, color);
    }

    /**
     * Searches rounds, lowerRounds and finals in that order and returns the first match whose id
     * is equal; a round without matches counts as empty.
     */
    private static JsonObject findMatch(JsonObject root, String id) {
        if (id == null || id.isBlank()) return null;
        for (String key : List.of("rounds", "lowerRounds", "finals")) if (root.has(key) && root.get(key).isJsonArray()) for (JsonElement roundElement : root.getAsJsonArray(key)) { JsonObject round = roundElement.getAsJsonObject(); JsonArray matches = round.has("matches") ? round.getAsJsonArray("matches") : new JsonArray(); for (JsonElement element : matches) { JsonObject match = element.getAsJsonObject(); if (id.equals(string(match, "id"))) return match; } }
        return null;
    }
    private static boolean containsViewer(JsonObject state, JsonObject match) { String viewer = string(state, "viewerId"); return viewer.equals(string(match, "p1Id")) || viewer.equals(string(match, "p2Id")); }
    /**
     * If the viewer is not p1, the p1 name is returned.
     */
    private static String opponent(JsonObject state, JsonObject match) { String viewer = string(state, "viewerId"); return viewer.equals(string(match, "p1Id")) ? string(match, "p2") : string(match, "p1"); }
    /**
     * Case-insensitive, and any unknown status falls back to the next-match label.
     */
    private static String statusName(String value) { return switch (value.toLowerCase()) { case "battle_active" -> "Матч идёт"; case "arena_preparation" -> "Матч скоро начнётся"; case "ready_check" -> "Подтвердите готовность"; default -> "Следующий матч"; }; }
    /**
     * Negative durations are clamped to 00:00.
     */
    private static String format(long millis) { long seconds = Math.max(0L, millis / 1000L); return String.format("%02d:%02d", seconds / 60L, seconds % 60L); }
    /**
     * A missing key, JSON null or an unconvertible value gives "".
     */
    private static String string(JsonObject o, String key) { try { return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : ""; } catch (Exception ignored) { return ""; } }
    /**
     * A missing key or an unconvertible value gives 0.
     */
    private static long number(JsonObject o, String key) { try { return o.has(key) ? o.get(key).getAsLong() : 0L; } catch (Exception ignored) { return 0L; } }
    /**
     * A missing key or an unconvertible value gives false.
     */
    private static boolean bool(JsonObject o, String key) { try { return o.has(key) && o.get(key).getAsBoolean(); } catch (Exception ignored) { return false; } }

    private record Notice(String text, boolean error, long createdAt) {}
}
