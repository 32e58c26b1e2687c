/*
 * Follows a day of online rewards over the cobbleplus:daily_online channel. Joining sends a hello,
 * and a show packet opens the rewards screen and fills DailyOnlineClientState. A claim is sent
 * only for a stage that is reached and not yet claimed. STAGES is a template whose %s sets the
 * first stage's claimed flag.
 */
package net.valdator.hud.client.dailyonline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.game.Game;
import standin.game.Server;
import standin.test.InGame;

/** Daily online rewards: the join hello, the stages with played time, claiming. */
@ExtendWith(InGame.class)
class DailyOnlineTest {
    private static final String ID = "cobbleplus:daily_online ";
    /**
     * 40000 ticks at 20 per second is about 33 minutes: past the 30-minute stage m30 but short of
     * the 120-minute stage h2.
     */
    private static final String STAGES = "\"todayTicks\":40000,\"stages\":["
            + "{\"id\":\"m30\",\"title\":\"Редкие конфеты\",\"description\":\"\",\"minutes\":30,\"color\":5614335,\"claimed\":%s,"
            + "\"items\":[{\"id\":\"minecraft:diamond\",\"count\":3}],\"money\":[{\"amount\":500}]},"
            + "{\"id\":\"h2\",\"title\":\"Мастербол\",\"description\":\"За два часа\",\"minutes\":120,\"color\":16757575,\"claimed\":false,"
            + "\"items\":[{\"id\":\"minecraft:emerald\",\"count\":1}],\"money\":[]}]}";

    @Test
    void joinSaysHelloAndTheScreenClaimsAReachedStage() {
        Server.line("leave");
        Server.line("join");
        Game.tick();
        assertTrue(Server.sent().contains("C2S cobbleplus:daily_online {\"a\":\"hello\",\"v\":1}"), Server.sent().toString());

        Server.line(ID + "{\"v\":1,\"t\":\"show\"," + STAGES.formatted("false"));
        Game.tick();
        assertInstanceOf(DailyOnlineRewardsScreen.class, class_310.method_1551().field_1755);
        Game.frame();
        assertEquals(2, DailyOnlineClientState.stages().size());
        // The check is >= rather than == so that a counter that moved on after the show packet
        // still passes.
        assertTrue(DailyOnlineClientState.todayTicks() >= 40000);

        Server.clearSent();
        // h2 is not reached, so only the m30 claim goes out.
        DailyOnlineClientState.claim("h2");
        DailyOnlineClientState.claim("m30");
        assertEquals(List.of("C2S cobbleplus:daily_online {\"a\":\"claim\",\"id\":\"m30\",\"v\":1}"), Server.sent());

        Server.line(ID + "{\"v\":1,\"t\":\"state\"," + STAGES.formatted("true"));
        // The v 2 packet is ignored; had it been applied, the empty stage list would leave no
        // stage 0 to read below.
        Server.line(ID + "{\"v\":2,\"t\":\"state\",\"stages\":[]}");
        Game.tick();
        Game.frame();
        assertTrue(DailyOnlineClientState.stages().get(0).claimed());
        Server.clearSent();
        // m30 is now marked claimed, so claiming it again sends nothing.
        DailyOnlineClientState.claim("m30");
        assertTrue(Server.sent().isEmpty());
    }
}
