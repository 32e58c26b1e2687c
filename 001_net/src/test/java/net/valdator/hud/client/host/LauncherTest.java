/*
 * Checks, in a running game set up by the InGame extension, that the mod's startup wiring took
 * effect. The first test reads a static IntSupplier from class_425 by reflection and looks up the
 * mod's logo texture. The other two feed packet lines through Server.line, advance with Game.tick,
 * and then inspect either the client state objects or the outgoing lines recorded by Server.sent.
 * Each packet test sends "join" before its payload lines and runs a tick before asserting.
 */
package net.valdator.hud.client.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.IntSupplier;

import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_425;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import net.valdator.hud.client.menu.NetworkServerState;
import net.valdator.hud.client.menu.RankingClientState;

import standin.game.Game;
import standin.game.Server;
import standin.test.InGame;

/** The launcher applies the mod's mixins, and the stand-in server hands packet lines to the mod's codecs. */
@ExtendWith(InGame.class)
class LauncherTest {
    @Test
    void splashOverlayMixinBrandsTheLoadingScreen() throws Exception {
        // The field is private and static, so setAccessible is required and get(null) reads it
        // without an instance.
        Field brand = class_425.class.getDeclaredField("field_25041");
        brand.setAccessible(true);
        assertEquals(0xFF090A0F, ((IntSupplier) brand.get(null)).getAsInt());
        // The texture under cubenethud:logo.png must not only exist but be a class_1043.
        assertInstanceOf(class_1043.class, class_310.method_1551().method_1531()
                .method_4619(class_2960.method_60655("cubenethud", "logo.png")));
    }

    @Test
    void packetLineReachesItsReceiverThroughTheCodec() {
        Server.line("join");
        // The payload maps the category "pvp" to an array of objects; entries("pvp") returns that
        // array, and the test reads element 0's name.
        Server.line("cubenethud:rankings {\"pvp\": [{\"name\": \"Ash\"}]}");
        Game.tick();
        assertEquals("Ash", RankingClientState.entries("pvp").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    void joinSendsTheEditionsHellosAndLeaveClearsTheStates() {
        Server.line("join");
        Server.line("cubenethud:backend_identity ruby");
        Game.tick();
        // After one tick, each of these five channels must have a C2S line containing "hello"; the
        // failure message prints the whole sent list.
        for (String channel : List.of("valdator:guilds_v2", "cobbleturiki:ui", "cubenethud:cosmetics", "cobbleplus:prefix_ui",
                "cobbleplus:daily_online")) {
            assertTrue(Server.sent().stream().anyMatch(line -> line.startsWith("C2S " + channel + " ")
                    && line.contains("hello")), channel + " in " + Server.sent());
        }
        assertEquals("ruby", NetworkServerState.INSTANCE.getCurrentBackend());
        // Leaving must reset the backend recorded from backend_identity to null.
        Server.line("leave");
        Game.tick();
        assertNull(NetworkServerState.INSTANCE.getCurrentBackend());
    }
}
