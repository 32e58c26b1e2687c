package net.valdator.hud.client.plus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.valdator.hud.client.network.CobbleGuessPayload;
import net.valdator.hud.client.network.CobblePlusUiPayload;
import net.valdator.hud.client.network.CobbleTriviaPayload;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.game.Game;
import standin.game.Server;
import standin.test.InGame;

/** Arcade mini-games (J39-J48): packets on the plus channel drive GameScreen, the guess and trivia channels the dialog. */
@ExtendWith(InGame.class)
class ArcadeTest {
    /** What the entrypoint registers for these channels; the plus receiver hands "mg." and "toast" messages on as PlusUiRouter does. */
    private static void join() {
        if (PayloadTypeRegistry.playS2C().codec(CobblePlusUiPayload.ID.id()) == null) {
            PayloadTypeRegistry.playS2C().register(CobblePlusUiPayload.ID, CobblePlusUiPayload.CODEC);
            PayloadTypeRegistry.playS2C().register(CobbleGuessPayload.ID, CobbleGuessPayload.CODEC);
            PayloadTypeRegistry.playS2C().register(CobbleTriviaPayload.ID, CobbleTriviaPayload.CODEC);
            PayloadTypeRegistry.playC2S().register(CobblePlusUiPayload.ID, CobblePlusUiPayload.CODEC);
            ClientPlayNetworking.registerGlobalReceiver(CobbleGuessPayload.ID, (payload, context) ->
                    context.client().execute(() -> MiniGameDialog.INSTANCE.accept("guess", payload.data())));
            ClientPlayNetworking.registerGlobalReceiver(CobbleTriviaPayload.ID, (payload, context) ->
                    context.client().execute(() -> MiniGameDialog.INSTANCE.accept("trivia", payload.data())));
            ClientPlayNetworking.registerGlobalReceiver(CobblePlusUiPayload.ID, (payload, context) -> context.client().execute(() -> {
                JsonObject root = JsonParser.parseString(new String(payload.data(), StandardCharsets.UTF_8)).getAsJsonObject();
                String t = root.get("t").getAsString();
                if (t.startsWith("mg.")) GameClientState.INSTANCE.accept(t, root);
                else if (t.equals("toast")) GameClientState.INSTANCE.toast(root.get("ok").getAsBoolean(), root.get("msg").getAsString());
            }));
        }
        Server.line("join");
        Game.tick();
        GameClientState.INSTANCE.clear();
        MiniGameDialog.INSTANCE.clear();
        Server.clearSent();
    }

    private static void plus(String json) {
        Server.line("cobbleplus:ui {\"v\":1," + json + "}");
        Game.tick();
        Game.frame();
    }

    private static void assertSent(String line) {
        assertTrue(Server.sent().contains(line), Server.sent().toString());
    }

    @Test
    void hubListsTheGamesAndEscapeFromAModeGoesBackToTheHub() {
        join();
        plus("\"t\":\"mg.show\",\"page\":\"hub\"");
        plus("\"t\":\"mg.hub\",\"coins\":120,\"games\":[{\"id\":\"wordle\",\"name\":\"Вордл\",\"item\":\"minecraft:paper\",\"desc\":\"Угадай покемона\"},"
                + "{\"id\":\"voltorb\",\"name\":\"Вольторб\",\"item\":\"minecraft:tnt\",\"maintenance\":true}]");
        assertInstanceOf(GameScreen.class, class_310.method_1551().field_1755);
        assertEquals(120L, GameClientState.INSTANCE.getCoins());
        assertEquals(2, GameClientState.INSTANCE.getGames().size());
        plus("\"t\":\"mg.show\",\"page\":\"mode\"");
        ((GameScreen) class_310.method_1551().field_1755).method_25404(256, 0, 0);
        assertSent("C2S cobbleplus:ui {\"a\":\"mg.hub\",\"v\":1}");
    }

    @Test
    void guessDialogShowsItsPageSendsTheChoiceAndCloses() throws Exception {
        join();
        Server.line("cobbleguess:ui {\"v\":1,\"t\":\"dlg\",\"id\":\"g7\",\"speaker\":\"Профессор\",\"lines\":[{\"k\":\"title\",\"s\":\"Кто этот покемон?\"}],"
                + "\"options\":[\"Пикачу\",\"Райчу\"],\"timeout\":15,\"species\":\"cobblemon:pikachu\",\"silhouette\":true}");
        Game.tick();
        Game.frame();
        assertInstanceOf(MiniGameScreen.class, class_310.method_1551().field_1755);
        MiniGameDialog.Page page = MiniGameDialog.INSTANCE.getPage();
        assertEquals("Кто этот покемон?", page.getLines().get(0).getText());
        MiniGameDialog.INSTANCE.pick(page, 1);
        assertSent("CMD guess ui g7 1");
        assertEquals(page, MiniGameDialog.INSTANCE.getWaiting());
        Server.line("cobbletrivia:ui {\"v\":1,\"t\":\"dlg.close\",\"id\":\"g7\"}");
        Game.tick();
        assertNull(class_310.method_1551().field_1755);

        boolean muted = WhosThatArt.INSTANCE.getMuted();
        WhosThatArt.INSTANCE.toggleMute();
        assertEquals(muted ? "sound" : "muted",
                Files.readString(FabricLoader.getInstance().getConfigDir().resolve("cubenethud-minigames.txt")));
    }
}
