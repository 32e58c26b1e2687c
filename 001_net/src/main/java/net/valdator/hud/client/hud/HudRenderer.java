/*
 * Turns server events, chat notifications, typed commands and balance packets into HUD banners,
 * and draws the per-frame overlay of corner labels, key hints and two animated currency balances
 * next to the hotbar. Incoming data reaches the banner queue in one of three ways:
 * pushNotification and pushEvent choose banner text from keywords, captureCommand records an
 * outgoing teleport request, and updateBalance updates a Balance, saves it to the cache and may
 * raise a grouped money banner. render is called each frame and reads the same Balance objects, so
 * an update shows up as a count that eases toward the new value. Money grouping and the pending
 * request are instance state shared across calls, so one renderer instance must receive all
 * events.
 */
package net.valdator.hud.client.hud;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.valdator.hud.client.BuildEdition;
import net.valdator.hud.client.CobblemonVersion;
import net.valdator.hud.client.menu.NetworkServerState;
import net.valdator.hud.client.network.BalanceUpdatePayload;
import net.valdator.hud.client.network.HudEventPayload;
import net.valdator.hud.client.ui.CubeSettings;
import net.minecraft.class_1306;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

public final class HudRenderer {
    /** Нижняя граница стопки внутриигровых уведомлений. */
    public static volatile int toastStackBottom = 7;

    private static final float BRANDING_SCALE = 0.70F;
    private static final float HINT_SCALE = 0.70F;
    private static final float TOGGLE_SCALE = 0.35F;
    private final Balance pokegem = new Balance();
    private final Balance dollars = new Balance();
    /**
     * Locale.ROOT fixes the separators regardless of the player's locale, so 12345.678 formats as
     * "12,345.68" and 1000 as "1,000".
     */
    private final DecimalFormat amountFormat = new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
    // Денежные баннеры одной валюты копятся 1,5с в одну плашку
    // и не показываются вовсе для изменений меньше 1000.
    private String moneyCurrency = "";
    private long moneyAt;
    /**
     * Maps plain message text to its approval expiry in epoch millis; a duplicate marker only
     * pushes the expiry forward.
     */
    private final Map<String, Long> approvedMessages = new HashMap<>();

    /** Восстанавливает последний известный баланс из кеша (если он есть). */
    public HudRenderer() {
        restoreCachedBalance(pokegem, "pokegem");
        restoreCachedBalance(dollars, "dollars");
    }

    private static void restoreCachedBalance(Balance balance, String currencyId) {
        // A missing cache entry leaves the Balance unknown, so renderBalances draws nothing until
        // the first packet arrives.
        java.math.BigDecimal cached = BalanceCache.load(currencyId);
        if (cached != null) {
            // snapshot=true → без дельты/баннера, просто «значение сейчас».
            balance.set(cached, java.math.BigDecimal.ZERO, true);
        }
    }

    /**
     * Running total of the current money group. Its sign decides between the "received" and
     * "debited" banner, and it is reset whenever the currency, timing or sign breaks the group.
     */
    private java.math.BigDecimal moneySum = java.math.BigDecimal.ZERO;
    /**
     * Set by captureCommand and read once by pushTpaEvent, which pairs a server acknowledgement
     * with the player the local player just asked.
     */
    private String pendingTpaTarget;
    private boolean pendingTpaHere;
    private long pendingTpaAt;

    private static void banner(String key, int accent, String title, String subtitle, String hint, String icon, HudBanner.Sound sound) {
        HudBanner.show(key, accent, title, subtitle, hint, icon, sound);
    }
    private static final int PANEL = -266658268;
    private static final int PANEL_EDGE = -15921390;
    private static final int PANEL_INNER = -14078409;
    private static final int WHITE = -1;
    private static final int MUTED = -7432541;
    private static final int GREEN = -8919414;
    private static final int RED = -38037;
    private static final int GEM = -4879105;

    public void pushNotification(class_2561 component) {
        // Blank or null components are dropped, so every banner below has non-empty text.
        if (component == null || component.getString().isBlank()) return;
        String text = component.getString().trim();
        String lower = text.toLowerCase(Locale.ROOT);
        // The text is trimmed, so it must carry something after "Телепортация " to match here, and
        // road is therefore never empty when its first character is capitalised. For example
        // "Телепортация на спавн" becomes the subtitle "На спавн".
        if (lower.startsWith("телепортация ")) {
            String road = text.substring("Телепортация ".length());
            // The key is built from the lowercased text, so repeating the same message produces
            // the same key each time.
            banner("hud:tp:" + lower, 8176895, "Телепортация", road.substring(0, 1).toUpperCase(Locale.ROOT) + road.substring(1),
                    "Не двигайтесь, пока идёт перемещение", "minecraft:ender_pearl", HudBanner.Sound.INFO);
        } else if (lower.contains("награ")) {
            banner("hud:msg:" + lower, 16761674, "Награда", text, "Загляните в меню наград", "minecraft:chest", HudBanner.Sound.SUCCESS);
        } else {
            banner("hud:msg:" + lower, 8176895, "Уведомление", text, "", "minecraft:bell", HudBanner.Sound.INFO);
        }
    }

    public void acceptSystemMessage(class_2561 component) {
        if (component == null) return;
        long now = System.currentTimeMillis();
        // Expired entries are swept on every message, so unmatched markers cannot pile up.
        approvedMessages.entrySet().removeIf(entry -> entry.getValue() < now);

        // Removing on a match consumes the approval, so two identical messages need two markers.
        Long expiresAt = approvedMessages.remove(component.getString());
        if (expiresAt != null && expiresAt >= now) pushNotification(component);
    }

    /**
     * Approval lasts 1.5 s; the game message must arrive in that window or it is silently dropped.
     */
    public void approveToast(String itemId) {
        approvedMessages.put(itemId, System.currentTimeMillis() + 1_500L);
    }

    public void captureCommand(String command) {
        // Splitting on runs of whitespace tolerates extra spaces. A bare "tpa" with no argument
        // gives one part and is ignored.
        String[] parts = command.trim().split("\\s+");
        if (parts.length <= 1) return;
        if (parts[0].equalsIgnoreCase("tpa") || parts[0].equalsIgnoreCase("tpask")
                || parts[0].equalsIgnoreCase("tpahere") || parts[0].equalsIgnoreCase("tpaskhere")) {
            pendingTpaTarget = parts[1];
            // The "here" variants invite the target to the player instead of sending the player to
            // them. "tpahere Alex" stores Alex with pendingTpaHere true.
            pendingTpaHere = parts[0].toLowerCase(Locale.ROOT).contains("here");
            pendingTpaAt = System.currentTimeMillis();
        }
    }

    public void pushEvent(HudEventPayload event) {
        String raw = event.context();
        switch (event.kind()) {
            case "TPA" -> pushTpaEvent(raw);
            case "HOME" -> {
                // A HOME event whose context mentions setting the home shows the "home set"
                // banner. Any other HOME event is treated as arriving home.
                if (raw.toLowerCase(Locale.ROOT).contains("установ")) {
                    banner("hud:home-set", 7857802, "Дом установлен", "Точка дома сохранена", "Вернуться: /home или меню Esc", "minecraft:red_bed", HudBanner.Sound.SUCCESS);
                } else {
                    banner("hud:home", 7857802, "Телепортация", "Вы дома", "Дом можно сменить командой /sethome", "minecraft:red_bed", HudBanner.Sound.INFO);
                }
            }
            case "SPAWN" -> banner("hud:spawn", 8176895, "Телепортация", "Вы на спавне", "Вернуться: /back", "minecraft:compass", HudBanner.Sound.INFO);
            case "BACK" -> banner("hud:back", 8176895, "Телепортация", "Вы вернулись назад", "На прошлое место: /back", "minecraft:recovery_compass", HudBanner.Sound.INFO);
            case "WARP" -> banner("hud:warp", 12094719, "Телепортация", "Вы переместились к варпу", "Все варпы: /warps", "minecraft:ender_eye", HudBanner.Sound.INFO);
            case "HEAL" -> banner("hud:heal", 16740238, "Здоровье восстановлено", "Вы полностью здоровы", "", "minecraft:golden_apple", HudBanner.Sound.SUCCESS);
            case "FEED" -> banner("hud:feed", 16757575, "Голод утолён", "Вы сыты", "", "minecraft:cooked_beef", HudBanner.Sound.SUCCESS);
            case "TOP" -> banner("hud:top", 16761674, "Топ игроков", "Рейтинг открыт", "Он же доступен в меню Esc", "minecraft:diamond", HudBanner.Sound.INFO);
            case "MAIL" -> banner("hud:mail", 16765286, "Новое письмо", "Вам пришло письмо", "Прочитать: /mail read", "minecraft:writable_book", HudBanner.Sound.SPECIAL);
            // Any kind not listed, including a new server kind, falls back to a generic teleport
            // banner, so every event still shows something.
            default -> banner("hud:tp", 8176895, "Телепортация", "Перемещение выполнено", "", "minecraft:ender_pearl", HudBanner.Sound.INFO);
        }
    }

    private void pushTpaEvent(String raw) {
        String lower = raw.toLowerCase(Locale.ROOT);
        String name = extractName(raw);
        // Order matters: the named incoming, accepted and declined phrases are tested before the
        // looser "принят" and "отклон" stems, because "отклонил твой" also contains "отклон" and
        // would otherwise lose the player name.
        if (lower.contains("отправил тебе") || lower.contains("хочет,")) {
            boolean tpahere = lower.contains("хочет");
            banner("hud:tpa-in:" + name, 12094719, tpahere ? "Вас зовут к себе" : "Запрос на телепортацию", name,
                    tpahere
                            ? "Принять: /tpaccept, отклонить: /tpdeny"
                            : "Принять: /tpaccept, отклонить: /tpdeny", "minecraft:player_head", HudBanner.Sound.SPECIAL);
        } else if (lower.contains("принял твой")) {
            banner("hud:tpa-ok:" + name, 7857802, "Запрос принят", name, "Телепортация начнётся сейчас", "minecraft:player_head", HudBanner.Sound.SUCCESS);
        } else if (lower.contains("отклонил твой")) {
            banner("hud:tpa-no:" + name, 16739179, "Запрос отклонён", name, "", "minecraft:player_head", HudBanner.Sound.WARN);
        } else if (lower.contains("принят")) {
            banner("hud:tpa-ok", 7857802, "Запрос принят", "Телепортация начнётся сейчас", "", "minecraft:ender_pearl", HudBanner.Sound.SUCCESS);
        } else if (lower.contains("отклон")) {
            banner("hud:tpa-no", 16739179, "Запрос отклонён", "Игрок не согласился", "", "minecraft:barrier", HudBanner.Sound.WARN);
        } else if (System.currentTimeMillis() - pendingTpaAt < 6000L && pendingTpaTarget != null) {
            banner("hud:tpa-out:" + pendingTpaTarget, 8176895,
                    pendingTpaHere ? "Приглашение отправлено" : "Запрос отправлен", pendingTpaTarget,
                    "Ждём ответа игрока", "minecraft:player_head", HudBanner.Sound.INFO);
            // Cleared after one use, so a later unmatched event more than one request later falls
            // back to the unnamed banner.
            pendingTpaTarget = null;
        } else {
            banner("hud:tpa-out", 8176895, "Запрос отправлен", "Ждём ответа игрока", "", "minecraft:ender_pearl", HudBanner.Sound.INFO);
        }
    }

    /**
     * Matches only names of 3 to 16 letters, digits or underscores at the very start of the text,
     * ignoring leading spaces.
     */
    private static final Pattern FIRST_NAME = Pattern.compile("^\\s*([A-Za-z0-9_]{3,16})");
    /** «игрок Ник» / «player Ник» — имя на любой позиции. */
    private static final Pattern NAMED_PLAYER = Pattern.compile("(?iu)(?:игрок|player)\\s+([A-Za-z0-9_]{3,16})");

    private String extractName(String raw) {
        Matcher named = NAMED_PLAYER.matcher(raw);
        // The explicit "игрок"/"player" form wins over the leading word. "игрок Steve принял твой
        // запрос" yields Steve, "Steve отправил тебе запрос" yields Steve through FIRST_NAME, and
        // text with neither yields "Игрок".
        if (named.find()) return named.group(1);
        Matcher m = FIRST_NAME.matcher(raw);
        return m.find() ? m.group(1) : "Игрок";
    }

    public void updateBalance(BalanceUpdatePayload payload) {
        Balance balance = switch (payload.currencyId()) {
            case "pokegem" -> pokegem;
            case "dollars" -> dollars;
            default -> null;
        };
        // Packets for any other currency id are ignored and are neither cached nor shown.
        if (balance == null) return;
        try {
            java.math.BigDecimal delta = new java.math.BigDecimal(payload.delta());
            // The new balance is parsed before set runs, so a malformed delta or balance leaves
            // both the Balance and the cache unchanged.
            balance.set(new java.math.BigDecimal(payload.balance()), delta, payload.snapshot());
            // Snapshots are cached as well, so the last value seen survives until
            // restoreCachedBalance runs in the next HudRenderer.
            BalanceCache.save(payload.currencyId(), balance.target);
            // Snapshots and zero deltas update the numbers silently, and only real changes can
            // raise a money banner.
            if (!payload.snapshot() && delta.signum() != 0) {
                pushMoneyEvent(payload.currencyId(), delta);
            }
        } catch (NumberFormatException ignored) {
            // Некорректные суммы в пакете игнорируются.
        }
    }

    private static final java.math.BigDecimal MONEY_BANNER_MIN = java.math.BigDecimal.valueOf(1000L);

    private void pushMoneyEvent(String currency, java.math.BigDecimal delta) {
        // Баннер только для изменений от 1000.
        if (delta.abs().compareTo(MONEY_BANNER_MIN) < 0) return;
        boolean gem = currency.equals("pokegem");
        long now = System.currentTimeMillis();
        // A new group starts when the currency changes, when more than 1500 ms have passed since
        // the last counted change, or when the sign flips. With a sum of 3500 and then a delta of
        // -2000, the group restarts at -2000 rather than showing 1500.
        if (!currency.equals(moneyCurrency) || now - moneyAt > 1500L
                || (moneySum.signum() != delta.signum() && moneySum.signum() != 0)) {
            moneySum = java.math.BigDecimal.ZERO;
        }
        moneyCurrency = currency;
        moneyAt = now;
        // Within a group the deltas add up: +1500 followed 1 s later by +2000 gives "+3,500", and
        // below-minimum deltas never reach this point, so they neither show nor count.
        moneySum = moneySum.add(delta);
        String symbol = gem ? "♦" : "₽";
        String name = gem ? "покегемов" : "покедолларов";
        // target, not the animated value, so the banner shows the final balance even while the HUD
        // counter is still moving.
        java.math.BigDecimal balance = (gem ? pokegem : dollars).target;
        String sum = amountFormat.format(moneySum.abs()) + " " + symbol;
        // A group that sums to exactly zero counts as a gain. The key ends in + or -, so gains and
        // losses of one currency use different keys.
        boolean plus = moneySum.signum() >= 0;
        banner("hud:money:" + currency + (plus ? "+" : "-"),
                plus ? (gem ? 11898111 : 7857802) : 16739179,
                plus ? "Получено " + name : "Списано " + name,
                (plus ? "+" : "−") + sum,
                "Баланс: " + amountFormat.format(balance) + " " + symbol,
                gem ? "minecraft:amethyst_shard" : "cobblemon:relic_coin",
                plus ? HudBanner.Sound.SUCCESS : HudBanner.Sound.WARN);
    }

    public void render(class_332 graphics) {
        class_310 minecraft = class_310.method_1551();
        // Nothing is drawn when field_1724 is null or field_1690.field_1842 is set.
        if (minecraft.field_1724 == null || minecraft.field_1690.field_1842) return;

        if (BuildEdition.communityFeaturesEnabled()) {
            renderBrandingAndHints(graphics, minecraft.field_1772);
        }
        BoosterHud.render(graphics);
        GuildBossHud.render(graphics);
        RoyaleHud.render(graphics);
        GameHud.render(graphics);
        // Balances are drawn after the other HUD layers, so they land on top of anything those
        // draw in the same area.
        renderBalances(graphics, minecraft.field_1772);
    }

    private void renderBrandingAndHints(class_332 graphics, class_327 font) {
        // Corner labels and hints are skipped whenever field_1755 is set.
        if (class_310.method_1551().field_1755 != null) return;

        // Верхний левый угол: версия Cobblemon и сайт.
        String cobblemonVersion = CobblemonVersion.label();
        drawScaledText(graphics, font, cobblemonVersion, 4, 4, BRANDING_SCALE, MUTED);
        // Рядом с версией — метка текущего сервера.
        String backend = NetworkServerState.INSTANCE.getCurrentBackend();
        if ("ruby".equals(backend) || "sapphire".equals(backend) || "tournament".equals(backend)) {
            String tag = "ruby".equals(backend) ? "РУБИН" : "tournament".equals(backend) ? "ТУРНИРНЫЙ" : "САПФИР";
            int color = "ruby".equals(backend) ? -1553561 : "tournament".equals(backend) ? -18355 : -11622401;
            // The tag starts 7 px after the version label. The label's width is multiplied by
            // BRANDING_SCALE because it is drawn scaled.
            float x = 4 + font.method_1727(cobblemonVersion) * BRANDING_SCALE + 7;
            drawScaledText(graphics, font, tag, x, 4, BRANDING_SCALE, color);
        }
        drawScaledText(graphics, font, "server.example", 4, 12, BRANDING_SCALE, -4170497);

        // Правый край: подсказки по клавишам.
        if (!CubeSettings.areControlHintsVisible() || GuildBossHud.active()) return;

        String[] lines = {
            "📖 Покевики  Ⓝ",
            "👝 Рюкзак  Ⓑ",
            "🎮 Команда  Ⓜ",
            "🗺 Карта  Ⓙ",
            "🐾 Вызов покемона  Ⓡ",
            "👄 Голосовой чат  Ⓥ",
            "📖 Квесты  Ⓖ"
        };
        String toggle = "Скрыть подсказки Ctrl + Z";
        // Шаг строки подсказок — 11 пикселей в масштабе подсказок.
        int lineHeight = Math.max(6, Math.round(11 * HINT_SCALE));
        // Row height for the toggle line scaled by TOGGLE_SCALE. Math.max keeps at least 3 px
        // between it and the bottom.
        int toggleHeight = Math.max(3, Math.round(font.field_2000 * TOGGLE_SCALE));
        int totalHeight = lines.length * lineHeight + toggleHeight + 3;
        int right = graphics.method_51421() - 5;
        // Centres the block vertically, but never closer than 5 px to the top when the window is
        // too short to fit it.
        int y = Math.max(5, (graphics.method_51443() - totalHeight) / 2);

        for (String line : lines) {
            drawScaledTextRight(graphics, font, line, right, y, HINT_SCALE, WHITE);
            y += lineHeight;
        }
        // The 3 px gap matches the extra 3 in totalHeight, so the centring accounts for it.
        drawScaledTextRight(graphics, font, toggle, right, y + 3, TOGGLE_SCALE, MUTED);
    }

    private static void drawScaledText(class_332 graphics, class_327 font, String text, float x, float y, float scale, int color) {
        // The scale is pushed and popped around a single draw, so it never leaks into later draws
        // in the same frame.
        graphics.method_51448().method_22903();
        graphics.method_51448().method_22905(scale, scale, 1.0F);
        // Coordinates are divided by scale because the scaled matrix multiplies them back. x = 4
        // at 0.70 becomes round(5.71) = 6, which lands at 4.2 px on screen.
        graphics.method_25303(font, text, Math.round(x / scale), Math.round(y / scale), color);
        graphics.method_51448().method_22909();
    }

    private static void drawScaledTextRight(class_332 graphics, class_327 font, String text, float right, float y, float scale, int color) {
        // Measures the unscaled width, scales it, then draws so the text ends at right. The later
        // rounding can shift it by under a pixel.
        float x = right - font.method_1727(text) * scale;
        drawScaledText(graphics, font, text, x, y, scale, color);
    }

    private void renderBalances(class_332 graphics, class_327 font) {
        // If one currency is known, the block is still placed here and renderBalance skips the
        // unknown row.
        if (!pokegem.known && !dollars.known) return;
        // 182 is the hotbar width in the formula. In a 400 px wide window the hotbar ends at 291,
        // so the balances start at 299.
        int hotbarRight = (graphics.method_51421() - 182) / 2 + 182;
        int x = hotbarRight + 8;
        class_310 minecraft = class_310.method_1551();
        // Слот второй руки справа от хотбара, если основная рука левая.
        if (minecraft.field_1724 != null && !minecraft.field_1724.method_6079().method_7960()
                && minecraft.field_1690.method_42552().method_41753() == class_1306.field_6182) {
            x += 29;
        }
        // The width uses the current animated values plus 40 px for the icon and a delta, so it
        // changes while the numbers count.
        int width = Math.max(
                font.method_1727(amountFormat.format(pokegem.animatedValue(System.currentTimeMillis()))),
                font.method_1727(amountFormat.format(dollars.animatedValue(System.currentTimeMillis())))
        ) + 40;
        // Clamped so the block stays at least 2 px inside both window edges. On narrow windows it
        // may overlap the hotbar instead of leaving the screen.
        x = Math.max(2, Math.min(x, graphics.method_51421() - width - 2));
        // The pokegem row sits 22 px above the bottom edge and the dollars row 10 px below it.
        int y = graphics.method_51443() - 22;

        renderBalance(graphics, font, pokegem, CurrencyIcon.GEM, x, y);
        renderBalance(graphics, font, dollars, CurrencyIcon.POKEDOLLAR, x, y + 10);
    }

    private void renderBalance(class_332 graphics, class_327 font, Balance balance, CurrencyIcon icon, int x, int y) {
        if (!balance.known) return;
        long now = System.currentTimeMillis();
        String amount = amountFormat.format(balance.animatedValue(now));
        // Дельта «+N» показывается несколько секунд после не-снапшотного изменения.
        String deltaText = "";
        long deltaAge = now - balance.changedAt;
        // The delta is hidden for snapshots, for zero, and once 5000 ms have passed since the last
        // set, even if the count animation ended sooner.
        if (!balance.snapshot && deltaAge < 5000L && balance.delta.signum() != 0) {
            deltaText = " " + (balance.delta.signum() > 0 ? "+" : "") + amountFormat.format(balance.delta);
        }
        int drawX = x;
        graphics.method_25303(font, amount, drawX, y, WHITE);
        // The icon follows the amount with a 3 px gap, and the delta follows the icon's fixed
        // width plus 1 px.
        drawX += font.method_1727(amount) + 3;
        drawCurrencyIcon(graphics, font, icon, drawX, y);
        if (!deltaText.isEmpty()) {
            // Only non-zero deltas reach this point, so the colour is green for gains and red for
            // losses.
            graphics.method_25303(font, deltaText, drawX + icon.width + 1, y, balance.delta.signum() > 0 ? GREEN : RED);
        }
    }

    private void drawCurrencyIcon(class_332 graphics, class_327 font, CurrencyIcon icon, int x, int y) {
        // Both icons are text glyphs. Only the pokedollar check picks a glyph and colour, and
        // every other value gets the gem style.
        String label = icon == CurrencyIcon.POKEDOLLAR ? "₽" : "♦";
        int color = icon == CurrencyIcon.POKEDOLLAR ? WHITE : GEM;
        graphics.method_25303(font, label, x, y, color);
    }

    private enum CurrencyIcon {
        POKEDOLLAR(7),
        GEM(7);

        private final int width;

        CurrencyIcon(int width) {
            this.width = width;
        }
    }

    private static final long BALANCE_DELTA_MILLIS = 5000L;
    private static final long BALANCE_ANIMATION_MILLIS = 1350L;

    /**
     * Holds one currency's displayed state. set records where the animation starts and ends, and
     * animatedValue interpolates linearly between them over BALANCE_ANIMATION_MILLIS.
     */
    private static final class Balance {
        private boolean known;
        private boolean snapshot = true;
        private java.math.BigDecimal start = java.math.BigDecimal.ZERO;
        private java.math.BigDecimal target = java.math.BigDecimal.ZERO;
        private java.math.BigDecimal delta = java.math.BigDecimal.ZERO;
        private long changedAt;

        void set(java.math.BigDecimal balance, java.math.BigDecimal delta, boolean snapshot) {
            long now = System.currentTimeMillis();
            // A change during an animation starts from the value on screen now, so there is no
            // jump. The very first value starts at its target and appears without counting up from
            // zero.
            this.start = known ? animatedValue(now) : balance;
            this.target = balance;
            this.delta = delta;
            this.snapshot = snapshot;
            this.known = true;
            this.changedAt = now;
        }

        java.math.BigDecimal animatedValue(long now) {
            if (!known) return java.math.BigDecimal.ZERO;
            // Elapsed time is clamped to 0..1. Going from 100 to 200, after 675 ms progress is 0.5
            // and the shown value is 150, and from 1350 ms on it stays at 200.
            double progress = Math.min(1.0D, Math.max(0.0D, (now - changedAt) / (double) BALANCE_ANIMATION_MILLIS));
            return start.add(target.subtract(start).multiply(java.math.BigDecimal.valueOf(progress)));
        }
    }
}
