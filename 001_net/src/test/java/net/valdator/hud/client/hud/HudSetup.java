package net.valdator.hud.client.hud;

import standin.game.Game;
import standin.game.Server;

/** Each HUD test starts in a fresh world, with what the entrypoint registered. */
final class HudSetup {
    private HudSetup() {
    }

    static void freshWorld() {
        Server.line("leave");
        Server.line("join");
        Game.tick();
        Game.tick();
    }

    /** Two frames apart, so banners promoted in the first have faded in by the second. */
    static void frames(long apartMillis) throws InterruptedException {
        Game.frame();
        Thread.sleep(apartMillis);
        Game.frame();
    }
}
