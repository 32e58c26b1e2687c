/*
 * Drives the staff client with lines fed to Server, each carrying one staff_ui JSON message, then
 * checks what StaffClient stores, which requests appear in Server.sent() and what
 * class_310.method_1551().field_1755 holds. Every test starts with join(), which resets
 * StaffClient, HudBanner and the sent log, so nothing from an earlier test leaks in. The tests
 * call Game.tick after feeding lines and before checking results, and Game.frame where drawing is
 * needed. Some checks call the page functions directly, such as approveRating or a points modal's
 * confirm callback, and look only at the toast and the sent log.
 */
package net.valdator.hud.client.plus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonParser;

import net.minecraft.class_310;
import net.minecraft.class_408;
import net.valdator.hud.client.hud.HudBanner;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.game.Game;
import standin.game.GameGraphics;
import standin.game.Server;
import standin.test.InGame;

/** Staff tools: the panel and its pages, event moderation, rating a moderator. */
@ExtendWith(InGame.class)
class StaffToolsTest {
    /**
     * ST is the channel prefix plus the start of a JSON object already holding "v":1, so each
     * message appends only its own fields and the closing brace; e.g. ST + "\"t\":\"st.show\"}"
     * gives cobbleplus:staff_ui {"v":1,"t":"st.show"}.
     */
    private static final String ST = "cobbleplus:staff_ui {\"v\":1,";

    /** Joins (the entrypoint registered the staff channel and the banner HUD) and starts from a clean state. */
    private static void join() {
        Server.line("join");
        Game.tick();
        // Passing null to method_1507 means a screen left by an earlier test cannot satisfy this
        // test's assertInstanceOf checks.
        class_310.method_1551().method_1507(null);
        StaffClient.INSTANCE.clear();
        HudBanner.clear();
        // The sent log is cleared last, after join's own traffic, so the exact-list assertions
        // further down see only requests this test caused.
        Server.clearSent();
    }

    @Test
    void showOpensThePanelFocusedOnTheTicketAndPagesFillIt() {
        join();
        Server.line(ST + "\"t\":\"st.show\",\"ticket\":7}");
        Game.tick();
        assertInstanceOf(StaffScreen.class, class_310.method_1551().field_1755);
        // The expected requests are whole strings with "a" first and "v" last, so any change in
        // the client's field order fails these checks.
        assertTrue(Server.sent().contains("C2S cobbleplus:staff_ui {\"a\":\"st.hub\",\"v\":1}"), Server.sent().toString());
        assertTrue(Server.sent().contains("C2S cobbleplus:staff_ui {\"a\":\"st.ticket\",\"id\":7,\"v\":1}"), Server.sent().toString());
        Server.line(ST + "\"t\":\"st.hub\",\"name\":\"Mod\",\"open\":2,\"perms\":{\"admin\":true},\"team\":[{\"name\":\"Ann\",\"state\":\"ONLINE\"}]}");
        Server.line(ST + "\"t\":\"st.tickets\",\"status\":\"OPEN\",\"pages\":0,\"items\":[{\"id\":7,\"player\":\"Bob\",\"msg\":\"help\",\"status\":\"OPEN\"},"
                + "{\"id\":8,\"player\":\"Eve\",\"msg\":\"stuck\",\"status\":\"TAKEN\"}]}");
        Server.line(ST + "\"t\":\"st.ticket\",\"id\":7,\"ticket\":{\"id\":7,\"player\":\"Bob\",\"msg\":\"help\",\"status\":\"OPEN\"},\"can\":{\"take\":true,\"reply\":true}}");
        Server.line(ST + "\"t\":\"st.points\",\"rows\":[{\"name\":\"Ann\",\"points\":5}]}");
        // A payload that is not JSON comes last in the batch, and the assertions that follow
        // require the earlier messages to still be stored after it.
        Server.line(ST + "not json");
        Game.tick();
        Game.frame();
        // The reply carries status OPEN, yet the filter reads ALL, so the filter is not taken from
        // the tickets reply.
        assertEquals("ALL", StaffClient.INSTANCE.getTickets().getFilter());
        // The reply says pages 0 and the stored count is 1, so the page count is floored at one.
        assertEquals(1, StaffClient.INSTANCE.getTickets().getPages());
        assertEquals(2, StaffClient.INSTANCE.getTickets().getItems().size());
        assertTrue(StaffClient.INSTANCE.getTicket().getCanTake());
        assertTrue(StaffClient.INSTANCE.getHub().getCanAdmin());
        // st.points is kept in getExtra under its own type string.
        assertTrue(StaffClient.INSTANCE.getExtra().containsKey("st.points"));

        Server.line(ST + "\"t\":\"st.chat\",\"text\":\"/tp Bob\"}");
        Game.tick();
        // st.chat with text "/tp Bob" replaces the staff panel with a class_408 instance.
        assertInstanceOf(class_408.class, class_310.method_1551().field_1755);
    }

    @Test
    void moderationActionsSendTheirsAndABadPointCountIsRefused() {
        join();
        Server.line(ST + "\"t\":\"st.moderation\",\"canRatings\":true,\"canEvents\":true,\"ratings\":[{\"ticket\":3,\"points\":2}],\"events\":[{\"id\":4,\"name\":\"Hunt\",\"points\":10}]}");
        Server.line(ST + "\"t\":\"st.event\",\"active\":{\"name\":\"Hunt\",\"hours\":2,\"teleport\":true}}");
        // The moderation data and the active event arrive before an st.show that names no ticket.
        Server.line(ST + "\"t\":\"st.show\"}");
        Game.tick();
        Game.frame();
        assertEquals(1, PlusJsonKt.rows(StaffClient.INSTANCE.getModeration(), "ratings").size());
        Server.clearSent();
        // "many" is not a number, so the approval is refused on the client: the toast is not ok
        // and nothing is sent.
        StaffEventPagesKt.approveRating(3, List.of("many"));
        assertFalse(StaffClient.INSTANCE.getToast().getOk());
        assertTrue(Server.sent().isEmpty(), Server.sent().toString());
        StaffEventPagesKt.approveRating(3, List.of("2"));
        StaffEventPagesKt.changeRating(3, 4);
        // The approve request carries the parsed count as points, and changeRating sends its value
        // as stars, both in call order.
        assertEquals(List.of("C2S cobbleplus:staff_ui {\"a\":\"st.mod.rating\",\"ticket\":3,\"do\":\"approve\",\"points\":2,\"v\":1}",
                "C2S cobbleplus:staff_ui {\"a\":\"st.mod.rating\",\"ticket\":3,\"do\":\"change\",\"stars\":4,\"v\":1}"), Server.sent());
    }

    @Test
    void takingMorePointsThanThePlayerHasIsRefused() {
        join();
        List<StModal> opened = new ArrayList<>();
        // The callback records the StModal instead of showing it, so the test can call its
        // onConfirm directly; the row gives Ann a total of 3.
        new PointsListOpenModalFalse(m -> { opened.add(m); return kotlin.Unit.INSTANCE; }, "Ann",
                JsonParser.parseString("{\"name\":\"Ann\",\"total\":3}").getAsJsonObject()).invoke();
        // 5 is more than the total of 3, so the removal is refused on the client with a failed
        // toast and no request.
        opened.get(0).getOnConfirm().invoke(List.of("5", "spam"));
        assertFalse(StaffClient.INSTANCE.getToast().getOk());
        assertTrue(Server.sent().isEmpty(), Server.sent().toString());
        // 3 equals the total and passes, so the bound is inclusive, and the second input becomes
        // the reason.
        opened.get(0).getOnConfirm().invoke(List.of("3", "spam"));
        assertEquals(List.of("C2S cobbleplus:staff_ui {\"a\":\"st.pts.remove\",\"name\":\"Ann\",\"points\":3,\"reason\":\"spam\",\"v\":1}"), Server.sent());
    }

    @Test
    void rateShowOpensTheRatingScreenOnce() {
        join();
        Server.line(ST + "\"t\":\"st.rate.show\",\"id\":9,\"moderator\":\"Ann\",\"presets\":[\"Быстро\",\"Вежливо\"]}");
        Game.tick();
        Object first = class_310.method_1551().field_1755;
        assertInstanceOf(StaffRatingScreen.class, first);
        Game.frame();
        // A second st.rate.show for the same id 9 must leave the first StaffRatingScreen object in
        // place instead of opening a new one.
        Server.line(ST + "\"t\":\"st.rate.show\",\"id\":9,\"moderator\":\"Ann\"}");
        Game.tick();
        assertEquals(first, class_310.method_1551().field_1755);
        assertEquals("Ann", StaffClient.INSTANCE.getRating().getModerator());
    }

    @Test
    void noticeShowsItsBannerOnTheHud() throws InterruptedException {
        join();
        Server.line(ST + "\"t\":\"st.notice\",\"title\":\"Новый тикет #10\",\"subtitle\":\"Bob: help\",\"sound\":\"LOUD\"}");
        Game.tick();
        Game.frame();
        Thread.sleep(250); // the banner fades in over its first 170 ms
        Game.frame();
        // GameGraphics.texts() holds the strings drawn so far, and the notice title must be among
        // them after the second frame.
        assertTrue(GameGraphics.texts().contains("Новый тикет #10"), GameGraphics.texts().toString());
    }
}
