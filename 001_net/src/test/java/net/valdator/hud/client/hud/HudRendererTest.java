/*
 * Sends HUD lines for balances, hud_event cards, chat toasts and the plus channel, then checks the
 * strings GameGraphics recorded over two frames. Each test starts from HudSetup.freshWorld, and
 * most call HudSetup.frames so that banners are visible by the second frame. The balance test also
 * reads the saved properties file and BalanceCache.
 */
package net.valdator.hud.client.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.game.Game;
import standin.game.GameGraphics;
import standin.game.Server;
import standin.test.InGame;

/** Balances, server-event banners, the toast marker, boosters and notices of the plus channel. */
@ExtendWith(InGame.class)
class HudRendererTest {
    @Test
    void balanceUpdatesShowBalancesDeltaAndGroupedMoneyBanner() throws Exception {
        HudSetup.freshWorld();
        // Each line carries a currency, a balance and a change, then a flag; the flag is true only
        // on the first line of each currency.
        Server.line("cubenethud:balance_update pokegem 1500 0 true");
        Server.line("cubenethud:balance_update dollars 20000 0 true");
        Server.line("cubenethud:balance_update dollars 21200 1200 false");
        // The changes 1200 and 2000 add up to the grouped banner "+3,200 ₽", while the latest
        // change alone is drawn as " +2,000".
        Server.line("cubenethud:balance_update dollars 23200 2000 false");
        // The test expects this line, with "1,0" as its balance, to leave dollars at 23,200 both
        // on screen and in the saved file.
        Server.line("cubenethud:balance_update dollars 1,0 5 false");
        Game.tick();
        HudSetup.frames(1400);
        List<String> texts = GameGraphics.texts();
        // Every amount is drawn with comma thousands separators, e.g. 23200 as "23,200".
        for (String shown : List.of("1,500", "23,200", " +2,000", "Получено покедолларов", "+3,200 ₽", "Баланс: 23,200 ₽")) {
            assertTrue(texts.contains(shown), shown + " in " + texts);
        }
        String saved = Files.readString(FabricLoader.getInstance().getConfigDir().resolve("cubenethud-balances.properties"));
        assertTrue(saved.contains("dollars=23200") && saved.contains("pokegem=1500"), saved);
        // The cached balance comes back as a BigDecimal equal to the last accepted value.
        assertEquals(new BigDecimal("23200"), BalanceCache.load("dollars"));
    }

    @Test
    void serverEventsShowTheirCardsAndTheTypedTpaNamesTheTarget() throws Exception {
        HudSetup.freshWorld();
        // The typed "/tpa Alex" comes before the TPA event, so the sent-request card can name the
        // target.
        Server.line("/tpa Alex");
        Server.line("cubenethud:hud_event TPA Запрос отправлен.");
        // An incoming request card names the sender taken from the message text, here Steve.
        Server.line("cubenethud:hud_event TPA Steve отправил тебе запрос на телепортацию");
        Server.line("cubenethud:hud_event HOME Точка дома установлена");
        Game.tick();
        HudSetup.frames(300);
        List<String> texts = GameGraphics.texts();
        for (String shown : List.of("Запрос отправлен", "Alex", "Запрос на телепортацию", "Steve", "Дом установлен")) {
            assertTrue(texts.contains(shown), shown + " in " + texts);
        }
    }

    @Test
    void onlyMarkedChatMessagesRaiseANotification() throws Exception {
        HudSetup.freshWorld();
        Server.line("chat Награда за вход ждёт");
        Server.line("cubenethud:toast_marker Вы получили награду");
        // The marker is ticked before the matching chat line arrives; the earlier chat line, sent
        // before the marker, raises nothing.
        Game.tick();
        Server.line("chat Вы получили награду");
        Game.tick();
        HudSetup.frames(300);
        List<String> texts = GameGraphics.texts();
        assertTrue(texts.contains("Награда") && texts.contains("Вы получили награду"), texts.toString());
        assertFalse(texts.contains("Награда за вход ждёт"), texts.toString());
    }

    @Test
    void boostersAndPlusNoticesShowTheirCardsAndBanners() throws Exception {
        HudSetup.freshWorld();
        String xp = "{\"type\":\"xp\",\"personal\":true,\"name\":\"Опыт\",\"mult\":2,\"total\":600000,\"left\":540000}";
        Server.line("cobbleplus:ui {\"v\":1,\"t\":\"boosters\",\"items\":[]}");
        // An empty list followed by one xp booster: mult 2 is drawn as "x2", and personal true
        // gives "Личный бустер включён".
        Server.line("cobbleplus:ui {\"v\":1,\"t\":\"boosters\",\"items\":[" + xp + "]}");
        Server.line("cobbleplus:ui {\"v\":1,\"t\":\"notice\",\"key\":\"n1\",\"title\":\"Событие\",\"subtitle\":\"Начался турнир\","
                + "\"hint\":\"/event\",\"icon\":\"minecraft:diamond\",\"accent\":16761674,\"sound\":\"SPECIAL\"}");
        Game.tick();
        HudSetup.frames(300);
        List<String> texts = GameGraphics.texts();
        for (String shown : List.of("Опыт", "x2", "Личный бустер включён", "Событие", "Начался турнир")) {
            assertTrue(texts.contains(shown), shown + " in " + texts);
        }
    }
}
