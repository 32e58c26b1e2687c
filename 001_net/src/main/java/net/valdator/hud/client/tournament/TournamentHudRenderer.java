/*
 * Turns tournament state snapshots into HUD output. push sends a one-off notice to HudBanner.
 * onSnapshot compares the previous and current snapshot JSON and raises banners for phase changes,
 * the viewer's new match and new match winners. render draws a live panel every frame from
 * TournamentClientState.snapshot(). The static lastAnnouncedMatch and lastAnnouncedWinner fields
 * carry over between onSnapshot calls so that each match and winner is announced once, which means
 * snapshots must arrive in order. Every JSON read goes through string, number or bool, which
 * return empty, zero or false instead of throwing.
 */
package net.valdator.hud.client.tournament;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.valdator.hud.client.hud.HudBanner;
import net.valdator.hud.client.hud.HudRenderer;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

public final class TournamentHudRenderer {
    private static final long NOTICE_MILLIS = 5_000L;

    private record Notice(String text, boolean error, long createdAt) {}

    private static final Deque<Notice> NOTICES = new ArrayDeque<>();
    private static String lastAnnouncedMatch = "";
    private static String lastAnnouncedWinner = "";

    private TournamentHudRenderer() {}

    /**
     * Null or blank messages are dropped. The message text is part of the banner key. error
     * switches from the green info styling and sound to the red failure styling with the warning
     * sound.
     */
    public static void push(String message, boolean error) {
        if (message == null || message.isBlank()) {
            return;
        }

        HudBanner.show(
                "tournament-notice:" + message,
                error ? 0xFF6174 : 0x54D9A0,
                error ? "Турнир: не получилось" : "Турнир",
                message,
                "",
                error ? "minecraft:barrier" : "minecraft:writable_book",
                error ? HudBanner.Sound.WARN : HudBanner.Sound.INFO
        );
    }

    /**
     * Prefixes every key with "tournament:", which keeps phase, match and winner keys apart from
     * push's "tournament-notice:" keys.
     */
    private static void banner(
            String eventKey,
            int accentColor,
            String title,
            String body,
            String subtitle,
            String icon,
            HudBanner.Sound sound
    ) {
        HudBanner.show("tournament:" + eventKey, accentColor, title, body, subtitle, icon, sound);
    }

    public static void onSnapshot(JsonObject previous, JsonObject current) {
        String phase = string(current, "phase");
        String previousPhase = string(previous, "phase");
        String formatName = string(current, "formatName");
        boolean registered = bool(current, "registered");

        // A missing or empty previous phase, as on the first snapshot, counts as no change, so a
        // client that joins mid-tournament does not replay the current phase's banner.
        boolean phaseChanged = !previousPhase.isEmpty() && !previousPhase.equals(phase);
        if (phaseChanged) {
            switch (phase) {
                case "REGISTRATION" -> banner(
                        "registration",
                        0x6CA8FF,
                        "Открыта регистрация на турнир",
                        formatName.isBlank() ? "Турнир" : formatName,
                        "Откройте окно турнира и запишите команду",
                        "minecraft:writable_book",
                        HudBanner.Sound.SPECIAL
                );
                case "DRAFT" -> {
                    // The draft banner goes only to registered viewers, while registration, finish
                    // and cancel banners go to everyone.
                    if (registered) {
                        banner(
                                "draft",
                                0xC29BFF,
                                "Начался драфт",
                                formatName.isBlank() ? "Турнир" : formatName,
                                "Выберите покемонов для боя",
                                "minecraft:ender_eye",
                                HudBanner.Sound.SUCCESS
                        );
                    }
                }
                case "RUNNING" -> {
                    // A return to RUNNING from PAUSED or RECOVERY is a resume, so the start banner
                    // shows only when RUNNING is entered from any other phase, such as DRAFT.
                    if (registered && !"PAUSED".equals(previousPhase) && !"RECOVERY".equals(previousPhase)) {
                        banner(
                                "running",
                                0xFFC34A,
                                "Турнир начался!",
                                formatName.isBlank() ? "Удачи в боях" : formatName,
                                "Следите за сеткой и своим матчем",
                                "minecraft:goat_horn",
                                HudBanner.Sound.SPECIAL
                        );
                    }
                }
                case "FINISHED" -> banner(
                        "finished",
                        0x54D9A0,
                        "Турнир завершён",
                        string(current, "lastWinner").isBlank()
                                ? formatName
                                : "Чемпион: " + string(current, "lastWinner"),
                        "Итоги и награды смотрите в окне турнира",
                        "minecraft:totem_of_undying",
                        HudBanner.Sound.SPECIAL
                );
                case "CANCELLED" -> banner(
                        "cancelled",
                        0xFF6174,
                        "Турнир отменён",
                        formatName,
                        "Организаторы остановили турнир",
                        "minecraft:barrier",
                        HudBanner.Sound.WARN
                );
                // Both phases share the "paused" key and text, so a viewer sees them as the same
                // stop.
                case "PAUSED", "RECOVERY" -> {
                    if (registered) {
                        banner(
                                "paused",
                                0xFFB84A,
                                "Турнир приостановлен",
                                formatName,
                                "Подождите, он продолжится автоматически",
                                "minecraft:clock",
                                HudBanner.Sound.WARN
                        );
                    }
                }
                default -> {
                    // no-op
                }
            }
        }

        // Viewers who are not registered still record the current match and winner, so registering
        // later does not announce a match or result that was already under way.
        if (!registered) {
            lastAnnouncedMatch = string(current, "activeMatch");
            lastAnnouncedWinner = string(current, "lastWinner");
            return;
        }

        String activeMatch = string(current, "activeMatch");
        if (!activeMatch.isBlank() && !activeMatch.equals(lastAnnouncedMatch)) {
            JsonObject match = findMatch(current, activeMatch);
            // The banner shows only when the match is found in the bracket and the viewer is one
            // of its two players.
            if (match != null && containsViewer(current, match)) {
                banner(
                        "match:" + activeMatch,
                        0xC29BFF,
                        "Ваш матч!",
                        "Соперник: " + opponent(current, match),
                        "Подтвердите готовность в окне турнира",
                        "minecraft:iron_sword",
                        HudBanner.Sound.SPECIAL
                );
            }
            // The id is recorded even when the match is missing or belongs to others, so each new
            // active match id is looked up once.
            lastAnnouncedMatch = activeMatch;
        }

        String winner = string(current, "lastWinner");
        if (!winner.isBlank() && !winner.equals(lastAnnouncedWinner)) {
            // Если уже объявили чемпиона — отдельный баннер «победитель» не показываем,
            // иначе сразу после баннера «турнир завершён» прилетел бы ещё и этот.
            if (!"FINISHED".equals(phase)) {
                banner(
                        "winner:" + winner,
                        0x54D9A0,
                        "Матч завершён",
                        "Победитель: " + winner,
                        string(current, "lastMatchLabel"),
                        "minecraft:gold_ingot",
                        HudBanner.Sound.SUCCESS
                );
            }
            // The winner is recorded even during FINISHED, so it is not announced later when the
            // phase moves on.
            lastAnnouncedWinner = winner;
        }

        // Clearing the match on IDLE lets the next tournament announce a match id that repeats one
        // from the last tournament; the winner keeps what this snapshot carries, so IDLE snapshots
        // that still name the last winner do not repeat its notice.
        if ("IDLE".equals(phase)) {
            lastAnnouncedMatch = "";
            lastAnnouncedWinner = winner;
        }
    }

    public static void render(class_332 graphics) {
        class_310 minecraft = class_310.method_1551();
        // Nothing is drawn while field_1724 is null or while field_1690.field_1842 is set.
        if (minecraft.field_1724 == null || minecraft.field_1690.field_1842) {
            return;
        }
        // Пока открыто окно TournamentLiveScreen, плашку поверх него не рисуем.
        if (minecraft.field_1755 instanceof TournamentLiveScreen) {
            return;
        }

        class_327 font = minecraft.field_1772;
        long now = System.currentTimeMillis();
        int centerX = graphics.method_51421() / 2;
        // Подключаемся к стопке баннеров: ниже toast-ов и ниже текущего баннера.
        int y = Math.max(7, HudRenderer.toastStackBottom);
        // For example, a toastStackBottom of 3 gives y = 7, and a banner bottom of 40 then raises
        // it to 46, leaving a 6-pixel gap.
        if (HudBanner.getBottom() > 0) {
            y = Math.max(y, HudBanner.getBottom() + 6);
        }

        JsonObject state = TournamentClientState.snapshot();
        // The live panel shows only to registered viewers during RUNNING or DRAFT.
        if (bool(state, "registered") && ("RUNNING".equals(string(state, "phase")) || "DRAFT".equals(string(state, "phase")))) {
            String matchId = string(state, "activeMatch");
            JsonObject activeMatch = findMatch(state, matchId);
            long resultExpiresAt = number(state, "lastResultExpiresAt");
            String primary;
            String secondary;
            int accent;

            // A fresh result outranks the active match until lastResultExpiresAt passes. A missing
            // timestamp reads as 0, so in that case this branch never shows.
            if (resultExpiresAt > now && !string(state, "lastWinner").isBlank()) {
                primary = "Победитель " + string(state, "lastWinner");
                secondary = string(state, "lastMatchLabel");
                accent = 0xFF54D9A0;
            } else if (activeMatch != null) {
                boolean mine = containsViewer(state, activeMatch);
                // opponent is called only when mine is true, since for any other match it would
                // simply return p1.
                primary = mine
                        ? "ВЫ ПРОТИВ " + opponent(state, activeMatch)
                        : string(activeMatch, "p1") + "  —  " + string(activeMatch, "p2");
                secondary = statusName(string(activeMatch, "status"));
                accent = mine ? 0xFFC29BFF : 0xFF6CA8FF;
            } else {
                primary = "Ожидание следующего матча";
                secondary = "Сетка обновится автоматически";
                accent = 0xFF818999;
            }

            int width = 270;
            int height = 31;
            // On a 480-pixel-wide screen, centerX is 240 and the 270-pixel panel starts at x =
            // 105.
            int x = centerX - width / 2;
            panel(graphics, x, y, width, height, accent);
            drawCentered(graphics, font, font.method_27523(primary, width - 16), centerX, y + 5, 0xFFF5F7FF);

            long start = number(state, "stageStartedAt");
            long deadline = number(state, "stageDeadlineAt");
            // A missing deadline reads as 0, which is never ahead of now, so the timer is left
            // off.
            String timer = deadline > now ? " · " + format(deadline - now) : "";
            // secondary is trimmed to the width left over after the timer text, never to less than
            // 20 pixels, and the timer is then appended.
            String hint = font.method_27523(secondary, Math.max(20, width - 16 - font.method_1727(timer))) + timer;
            drawCentered(graphics, font, hint, centerX, y + 17, 0xFF9EA6B5);

            // Полоска оставшегося времени этапа
            if (deadline > start && deadline > now) {
                // For example, with start 0, deadline 60000 and now 45000, p = 15000 / 60000 =
                // 0.25 and the bar fills round(268 × 0.25) = 67 pixels. The clamp keeps p within 0
                // to 1 if now falls before start.
                float p = Math.max(0, Math.min(1, (float) (deadline - now) / (deadline - start)));
                graphics.method_25294(x + 1, y + height - 2, x + 1 + Math.round((width - 2) * p), y + height, accent);
            }

        }
    }

    /**
     * Draws a frame 1 pixel outside the box, then the dark body, then a 2-pixel accent stripe on
     * the left edge.
     */
    private static void panel(class_332 graphics, int x, int y, int width, int height, int accent) {
        graphics.method_25294(x - 1, y - 1, x + width + 1, y + height + 1, 0xB22C3240);
        graphics.method_25294(x, y, x + width, y + height, 0xE611141C);
        graphics.method_25294(x, y, x + 2, y + height, accent);
    }

    private static void drawCentered(class_332 graphics, class_327 font, String text, int centerX, int y, int color) {
        graphics.method_25303(font, text, centerX - font.method_1727(text) / 2, y, color);
    }

    /**
     * Searches rounds, lowerRounds and finals in that order and returns the first match whose id
     * equals the given one. Keys that are missing or not arrays are skipped, and a round without
     * "matches" counts as empty. Every round and match entry is read as a JSON object.
     */
    private static JsonObject findMatch(JsonObject state, String id) {
        if (id == null || id.isBlank()) {
            return null;
        }
        for (String key : List.of("rounds", "lowerRounds", "finals")) {
            if (!state.has(key) || !state.get(key).isJsonArray()) {
                continue;
            }
            for (JsonElement element : state.getAsJsonArray(key)) {
                JsonObject round = element.getAsJsonObject();
                JsonArray matches = round.has("matches") ? round.getAsJsonArray("matches") : new JsonArray();
                for (JsonElement matchElement : matches) {
                    JsonObject match = matchElement.getAsJsonObject();
                    if (id.equals(string(match, "id"))) {
                        return match;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Checks by the viewer's id against p1Id and p2Id, not by display name.
     */
    private static boolean containsViewer(JsonObject state, JsonObject match) {
        String viewerId = string(state, "viewerId");
        return viewerId.equals(string(match, "p1Id")) || viewerId.equals(string(match, "p2Id"));
    }

    private static String opponent(JsonObject state, JsonObject match) {
        String viewerId = string(state, "viewerId");
        return viewerId.equals(string(match, "p1Id")) ? string(match, "p2") : string(match, "p1");
    }

    private static String statusName(String status) {
        // The status is lowercased before matching, so any casing works. An unknown or empty
        // status falls back to the generic next-match text.
        return switch (status.toLowerCase()) {
            case "ready_check" -> "Подтвердите готовность";
            case "arena_preparation" -> "Матч скоро начнётся";
            case "battle_active" -> "Матч идёт";
            default -> "Следующий матч";
        };
    }

    private static String format(long millis) {
        // Negative durations clamp to zero. For example, 125000 ms gives 125 seconds and "02:05".
        // Minutes do not wrap at 60, so 3600000 ms gives "60:00".
        long seconds = Math.max(0, millis / 1000L);
        return "%02d:%02d".formatted(seconds / 60, seconds % 60);
    }

    private static String string(JsonObject object, String key) {
        try {
            // A key that is missing or JSON null gives "". Values that are not primitives make
            // getAsString throw, and the catch turns that into "".
            return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
        } catch (Exception ignored) {
            return "";
        }
    }

    private static long number(JsonObject object, String key) {
        try {
            // A missing or non-numeric value gives 0, which callers treat as "no timestamp".
            return object.has(key) ? object.get(key).getAsLong() : 0L;
        } catch (Exception ignored) {
            return 0L;
        }
    }

    private static boolean bool(JsonObject object, String key) {
        try {
            // A key that is missing or fails to parse gives false, so a missing "registered" flag
            // treats the viewer as unregistered.
            return object.has(key) && object.get(key).getAsBoolean();
        } catch (Exception ignored) {
            return false;
        }
    }
}
