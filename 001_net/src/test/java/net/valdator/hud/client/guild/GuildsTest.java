/*
 * Checks the guild client against the valdator:guilds_v2 channel. reply builds server messages for
 * the client to read, and sent decodes the requests the client writes back. Every reply uses
 * protocol version 3 and carries the action and expectedRevision that the client routes on.
 * GuildClientState keeps the last snapshot's action and revision, and later requests echo that
 * revision. The tests cover the directory and workspace screens, paging, unlocking perks, name
 * tags over players, the request envelope, routing of replies and rejection of malformed payloads.
 */
package net.valdator.hud.client.guild;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.List;
import java.util.Map;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.valdator.hud.client.ScreenInputKt;
import net.valdator.guilds.protocol.ProtocolJson;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.game.Game;
import standin.game.GameEntities;
import standin.game.Server;
import standin.test.InGame;

/** Guilds and the guild protocol rules they rest on: envelope, revisions, routing. */
@ExtendWith(InGame.class)
class GuildsTest {
    static final String CH = "valdator:guilds_v2 ";

    /** A fresh world, with what the entrypoint registered for guilds. */
    static void register() {
        Server.line("leave");
        Server.line("join");
        Game.tick();
        // State and the sent log are cleared after the join tick so each test sees only its own
        // traffic.
        GuildClientState.clear();
        Server.clearSent();
    }

    static String reply(String action, long revision, String payload) {
        // requestId is the fixed "r"; the tests pass -1 as the revision for list, hello and
        // identity replies.
        return CH + "{\"protocolVersion\":3,\"requestId\":\"r\",\"action\":\"" + action + "\",\"expectedRevision\":" + revision
                + ",\"payload\":" + payload + "}";
    }

    /** The requests sent on the guild channel, decoded. */
    static List<JsonObject> sent() {
        // Cuts off "C2S " (4 characters) and the channel prefix so that only the JSON body is
        // parsed.
        return Server.sent().stream().filter(s -> s.startsWith("C2S " + CH))
                .map(s -> JsonParser.parseString(s.substring(4 + CH.length())).getAsJsonObject()).toList();
    }

    @Test
    void aListOpensTheDirectoryAndASnapshotTheWorkspace() throws ReflectiveOperationException {
        register();
        Server.line(reply("guild.list", -1, "{\"guilds\":[{\"id\":\"g1\",\"name\":\"Альфа\",\"tag\":\"AL\"},"
                + "{\"id\":\"g2\",\"name\":\"Бета\",\"tag\":\"BE\",\"joinPolicy\":\"OPEN\"}]}"));
        Game.tick();
        // A list reply by itself is enough to open GuildLiveScreen.
        assertInstanceOf(GuildLiveScreen.class, class_310.method_1551().field_1755);
        Game.frame();
        Server.line(reply("guild.snapshot", 5, "{\"route\":\"guild\",\"name\":\"Альфа\",\"tag\":\"AL\",\"bank\":1200,"
                + "\"members\":[{\"playerId\":\"p1\",\"name\":\"Steve\",\"role\":\"Глава\"}],\"permissions\":[\"MANAGE_PERKS\"]}"));
        Game.tick();
        Game.frame();
        assertEquals("guild.snapshot", GuildClientState.action());
        // The snapshot's expectedRevision becomes the client's revision, which later mutations
        // send back.
        assertEquals(5, GuildClientState.revision());

        // A snapshot whose emblem is pokemon:pikachu adds a preview under guild-emblem; the one at
        // revision 7, with a plain emblem, removes it.
        Server.line(reply("guild.snapshot", 6, "{\"route\":\"guild\",\"emblem\":\"pokemon:pikachu\"}"));
        ScreenInputKt.frames();
        assertTrue(pokemonPreviews().containsKey("guild-emblem"));
        Server.line(reply("guild.snapshot", 7, "{\"route\":\"guild\",\"emblem\":\"zeta\"}"));
        ScreenInputKt.frames();
        assertFalse(pokemonPreviews().containsKey("guild-emblem"), "a letter emblem drops the Pokémon shown before it");
    }

    @Test
    void backFromAShortLastDirectoryPageAsksForTheWholePageBefore() {
        register();
        // The first page starts at offset 0 with two guilds and reports that more follow.
        Server.line(reply("guild.list", -1, "{\"offset\":0,\"hasMore\":true,\"guilds\":[{\"id\":\"g1\",\"name\":\"Альфа\",\"tag\":\"AL\"},"
                + "{\"id\":\"g2\",\"name\":\"Бета\",\"tag\":\"BE\"}]}"));
        Game.tick();
        ScreenInputKt.click(119, 279, 0);   // Дальше
        Server.line(reply("guild.list", -1, "{\"offset\":2,\"guilds\":[{\"id\":\"g3\",\"name\":\"Гамма\",\"tag\":\"GA\"}]}"));
        Game.tick();
        ScreenInputKt.click(114, 213, 0);   // Назад
        // Next asked for offset 2. Back from the one-guild last page asks for offset 0, a full
        // page earlier, rather than offset 1, which stepping back by the one guild shown would
        // give.
        assertEquals(List.of(2, 0), sent().stream().map(s -> s.getAsJsonObject("payload").get("offset").getAsInt()).toList());
        class_310.method_1551().method_1507(null);
    }

    /** The Pokémon the guild screen draws over its frame, by slot. */
    private static Map<?, ?> pokemonPreviews() throws ReflectiveOperationException {
        // The field is private, so it is opened by reflection and read from the screen currently
        // shown.
        var field = GuildLiveScreen.class.getDeclaredField("pokemonPreviews");
        field.setAccessible(true);
        return (Map<?, ?>) field.get(class_310.method_1551().field_1755);
    }

    @Test
    void theDevelopmentTabUnlocksTheSelectedPerkAndShowsWhyAnotherIsLocked() {
        register();
        // Level 3 with 2 perk points, and members_1 is already unlocked. So members_2, which
        // requires it, can be bought, while warp_1 needs level 5.
        Server.line(reply("guild.snapshot", 12, "{\"route\":\"guild\",\"level\":3,\"bank\":5000,\"perkPointsAvailable\":2,"
                + "\"permissions\":[\"MANAGE_PERKS\"],\"perks\":[{\"node_id\":\"members_1\"}],\"perkCatalog\":["
                + "{\"id\":\"members_1\",\"branch\":\"COMMUNITY\",\"title\":\"Больше мест I\",\"cost\":1},"
                + "{\"id\":\"members_2\",\"branch\":\"COMMUNITY\",\"title\":\"Больше мест II\",\"requires\":\"members_1\",\"cost\":1},"
                + "{\"id\":\"warp_1\",\"branch\":\"UTILITY\",\"title\":\"Варп I\",\"cost\":1,\"requiredLevel\":5}]}"));
        Game.tick();
        ScreenInputKt.click(455, 105, 0);   // the development tab
        ScreenInputKt.click(320, 385, 0);   // Варп I: level 5 needed, its button is disabled
        ScreenInputKt.click(1057, 658, 0);
        // Pressing the disabled button raises no confirmation.
        assertFalse(GuildClientState.hasConfirmation());
        ScreenInputKt.click(560, 292, 0);   // Больше мест II
        ScreenInputKt.click(1057, 658, 0);  // Открыть улучшение
        assertTrue(GuildClientState.hasConfirmation());
        ScreenInputKt.click(775, 406, 0);   // Подтвердить
        // The unlock is sent only after confirming, and carries the snapshot's revision 12 and the
        // perk id as nodeId.
        JsonObject unlock = sent().get(0);
        assertEquals("perk.unlock", unlock.get("action").getAsString());
        assertEquals(12, unlock.get("expectedRevision").getAsLong());
        assertEquals("members_2", unlock.getAsJsonObject("payload").get("nodeId").getAsString());
        class_310.method_1551().method_1507(null);
    }

    @Test
    void identitiesPutTheGuildLineUnderThePlayersName() {
        register();
        GuildClientState.hello();
        // Once the hello is accepted, the client asks for guild identities, which is the last
        // request sent.
        Server.line(reply("hello.accepted", -1, "{}"));
        Game.tick();
        assertEquals("guild.identities", sent().get(sent().size() - 1).get("action").getAsString());
        class_2960 font = class_2960.method_60655("minecraft", "font/default");
        Game.frame();
        // Before any identity is known, no quads in the default font are drawn in the world.
        assertEquals(0, GameEntities.lastWorld().quadCount(font));

        String me = class_310.method_1551().field_1724.method_5667().toString();
        // An identity for the local player's own UUID puts text into the world, counted as 2 quads
        // in the default font.
        Server.line(reply("guild.identities", -1, "{\"players\":[{\"uuid\":\"" + me + "\",\"tag\":\"AB\",\"name\":\"Альфа\",\"primaryColor\":16711680}]}"));
        Game.tick();
        Game.frame();
        assertEquals(2, GameEntities.lastWorld().quadCount(font));
    }

    @Test
    void requestsCarryTheEnvelopeAndTheSnapshotsRevision() {
        register();
        Server.line(reply("guild.snapshot", 7, "{\"route\":\"guild\"}"));
        Game.tick();
        GuildClientState.deposit(500);
        // Mutations wait for approveConfirmation; only then does the deposit go out.
        assertTrue(sent().isEmpty(), "a mutation waits for its confirmation");
        GuildClientState.approveConfirmation();
        GuildClientState.apply("g2");
        GuildClientState.approveConfirmation();
        JsonObject deposit = sent().get(0);
        assertEquals(3, deposit.get("protocolVersion").getAsInt());
        // Outgoing requests carry a non-empty requestId.
        assertFalse(deposit.get("requestId").getAsString().isEmpty());
        assertEquals("bank.deposit", deposit.get("action").getAsString());
        assertEquals(7, deposit.get("expectedRevision").getAsLong());
        assertEquals(500, deposit.getAsJsonObject("payload").get("amount").getAsLong());
        assertEquals(-1, sent().get(1).get("expectedRevision").getAsLong(), "joining is not tied to a revision");
        // With requests sent and no reply yet, the client reports itself busy.
        assertTrue(GuildClientState.busy());
    }

    @Test
    void repliesAreRoutedByAction() {
        register();
        Server.line(reply("guild.snapshot", 3, "{\"route\":\"guild\"}"));
        // The error reply carries the same revision; it sets lastError and leaves the snapshot's
        // action in place.
        Server.line(reply("error", 3, "{\"message\":\"Недостаточно прав\"}"));
        Game.tick();
        assertEquals("Недостаточно прав", GuildClientState.lastError());
        assertEquals("guild.snapshot", GuildClientState.action(), "an error keeps the last snapshot");

        Server.clearSent();
        // A change notice sets the notice text and makes the client send guild.open again;
        // warp.used sends nothing.
        Server.line(reply("bank.changed", 4, "{\"message\":\"Казна пополнена\"}"));
        Game.tick();
        assertEquals("Казна пополнена", GuildClientState.notice());
        Server.line(reply("warp.used", 4, "{}"));
        Game.tick();
        assertEquals(List.of("guild.open"), sent().stream().map(o -> o.get("action").getAsString()).toList(), "a mutation re-opens, warp.used does not");

        // Bytes that are not valid JSON make accept return false and set the damaged-reply error.
        assertFalse(GuildClientState.accept("{".getBytes()));
        assertEquals("Сервер прислал повреждённый ответ гильдий", GuildClientState.lastError());
        // ProtocolJson rejects both an empty payload and a blank action with
        // IllegalArgumentException.
        assertThrows(() -> ProtocolJson.decode(new byte[0]));
        assertThrows(() -> ProtocolJson.decode("{\"action\":\" \"}".getBytes()));
    }

    /**
     * Narrows JUnit's assertThrows to IllegalArgumentException and adapts a plain Runnable to the
     * executable it takes.
     */
    private static void assertThrows(Runnable r) {
        org.junit.jupiter.api.Assertions.assertThrows(IllegalArgumentException.class, r::run);
    }
}
