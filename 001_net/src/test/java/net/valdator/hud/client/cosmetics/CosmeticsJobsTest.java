/*
 * Covers the cosmetics flow end to end. Server lines drive the client, a local file server hosts a
 * CDN copy, and assertions look at what is sent, cached, drawn and saved. Every test starts with
 * join(). On its first call, join copies the CDN files, points their URLs and the manifestUrl
 * setting at the local server, and initializes the catalog. It then performs a fresh join and
 * waits for the catalog revision. Each test ends with leave() in finally, so the next test's join
 * starts from a client that has left the world.
 */
package net.valdator.hud.client.cosmetics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1007;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_5498;
import net.minecraft.class_972;
import net.valdator.hud.client.ScreenInputKt;
import net.valdator.hud.client.prefix.PrefixClientState;
import net.valdator.hud.client.prefix.PrefixScreen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.game.Game;
import standin.game.GameEntities;
import standin.game.Server;
import standin.test.InGame;
import standin.web.FileServer;

/** Cosmetics, from the server's packets and the stand-in CDN (stubs/web) to what the player sees and sends. */
@ExtendWith(InGame.class)
class CosmeticsJobsTest {
    /**
     * This prefix is joined with a message kind and a JSON body to form one server line, for
     * example "cubenethud:cosmetics wallet {...}".
     */
    private static final String C = "cubenethud:cosmetics ";
    private static final Path SETTINGS = FabricLoader.getInstance().getConfigDir().resolve("cubenethud-cosmetics.properties");
    /**
     * Static, so the CDN copy, the file server and the catalog initialization are set up once for
     * all tests in the JVM.
     */
    private static boolean registered;
    /**
     * The base URL of the local CDN, ending in "/cosmetics/v1/". Manifest file names are appended
     * to it.
     */
    private static String manifests;

    @Test
    void wardrobeFillsFromTheCatalogAndServerAndSendsTheChoices() throws Exception {
        UUID me = join();
        try {
            assertTrue(Server.sent().contains("C2S cubenethud:cosmetics hello {\"protocol\":1}"));
            Server.clearSent();
            class_310.method_1551().method_1507(new WardrobeScreen());
            // Opening the wardrobe sends exactly these two requests, in this order.
            assertEquals(List.of("C2S cubenethud:cosmetics refresh_profile {}", "C2S cubenethud:cosmetics shop_open {}"), Server.sent());
            snapshot(me, "{}");
            Server.line(C + "shop {\"items\":{\"valdator:wings\":{\"kubits\":500,\"pokegems\":0,\"status\":\"kubits\"}}}");
            Server.line(C + "wallet {\"kubits\":1200,\"pokegems\":3}");
            Game.tick();
            Game.frame();
            assertEquals(1200L, CosmeticShop.INSTANCE.getKubits());
            // The offer costs 500 kubits against a wallet of 1200, so the item is purchasable.
            assertTrue(CosmeticShop.INSTANCE.offer(item("valdator:wings")).getPurchasable());
            Server.clearSent();
            // Click points are window pixels at 1280x720. click() halves them for the screen.
            ScreenInputKt.click(554, 245, 0);   // the crown's card
            ScreenInputKt.click(298, 460, 0);   // Надеть
            // The delta raises the revision from 4 to 5 between the two clicks.
            Server.line(C + "delta {\"playerUuid\":\"" + me + "\",\"revision\":5,\"equipped\":{\"HEAD\":\"valdator:crown\"},"
                    + "\"owned\":[\"valdator:crown\",\"valdator:wave\"],\"visible\":[\"valdator:crown\",\"valdator:wings\",\"valdator:wave\"]}");
            Game.tick();
            ScreenInputKt.click(298, 460, 0);   // the same button, now Снять
            CosmeticShop.INSTANCE.buy("valdator:wings", CosmeticSource.KUBITS);
            // The equip carries revision 4 from the snapshot, and the unequip carries 5 from the
            // delta. Each request echoes the last revision received.
            assertEquals(List.of("C2S cubenethud:cosmetics equip {\"revision\":4,\"slot\":\"HEAD\",\"cosmeticId\":\"valdator:crown\"}",
                    "C2S cubenethud:cosmetics unequip {\"revision\":5,\"slot\":\"HEAD\"}",
                    "C2S cubenethud:cosmetics buy {\"cosmeticId\":\"valdator:wings\",\"currency\":\"KUBITS\"}"),
                    Server.sent().stream().filter(line -> line.startsWith("C2S " + C)).toList());
            Server.line(C + "purchase_result {\"ok\":false,\"cosmeticId\":\"valdator:wings\",\"currency\":\"KUBITS\",\"price\":500,\"message\":\"Недостаточно кубитов\"}");
            Game.tick();
            Game.frame();
            // A failed purchase_result clears the pending flag and keeps the server's message for
            // display.
            assertFalse(CosmeticShop.INSTANCE.getPending());
            assertEquals("Недостаточно кубитов", CosmeticShop.INSTANCE.getLastResult().getMessage());
            class_310.method_1551().method_1507(null);
        } finally {
            leave();
        }
    }

    @Test
    void equippedCosmeticsAreDrawnOnThePlayerHidingItsCapeAndHat() throws Exception {
        UUID me = join();
        try {
            snapshot(me, "{\"HEAD\":\"valdator:crown\",\"WINGS\":\"valdator:wings\"}");
            class_2960 wings = texture("valdator:wings");
            class_2960 crown = texture("valdator:crown");
            // Waits until both the wings texture and the crown texture have been drawn at least
            // once.
            waitFor(() -> GameEntities.lastWorld().quadCount(wings) > 0 && GameEntities.lastWorld().quadCount(crown) > 0);
            // The skin mask comes with the crown's model, which may load a frame after its texture.
            waitFor(() -> !renderer().getModel().field_3394.field_3665);
            assertEquals(12, GameEntities.lastWorld().quadCount(wings), "two wing boxes of six faces");
            assertEquals(0, GameEntities.lastWorld().quadCount(class_972.CAPE), "wings hide the vanilla cape");
            // The wings' idle animation starts sparkles at the wing tip once a lap; they are drawn after the entities,
            // except the viewer's own in first person.
            class_315 options = class_310.method_1551().field_1690;
            // The camera option is changed only for this wait. It is restored in finally so later
            // tests do not inherit it.
            options.method_31043(class_5498.field_26665);
            try {
                // More than the 12 wing-box faces means sparkle quads are also drawn with the
                // wings texture.
                waitFor(() -> GameEntities.lastWorld().quadCount(wings) > 12);
            } finally {
                options.method_31043(class_5498.field_26664);
            }
        } finally {
            leave();
        }
    }

    @Test
    void emotePacketsPlayAndStopTheEmoteAndTheWheelIsSaved() throws Exception {
        UUID me = join();
        try {
            snapshot(me, "{}");
            // The emote is not started, because the catalog has no emote for this id.
            Server.line(C + "emote_started {\"playerUuid\":\"" + me + "\",\"playbackId\":\"p9\",\"cosmeticId\":\"valdator:nope\"}");
            Game.tick();
            assertNull(EmoteWheelState.INSTANCE.active(me), "an id the catalog has no emote for is ignored");
            Server.line(C + "emote_started {\"playerUuid\":\"" + me + "\",\"playbackId\":\"p1\",\"cosmeticId\":\"valdator:wave\"}");
            Game.tick();
            assertEquals("p1", EmoteWheelState.INSTANCE.activeToken(me));
            // Waits until the emote animation has driven field_3654 of the model's field_3401
            // below -2.
            waitFor(() -> renderer().getModel().field_3401.field_3654 < -2f);
            Server.line(C + "emote_stopped {\"playerUuid\":\"" + me + "\",\"playbackId\":\"p1\"}");
            Game.tick();
            assertNull(EmoteWheelState.INSTANCE.active(me));

            EmoteWheelState.INSTANCE.assign(2, "valdator:wave");
            assertEquals(2, EmoteWheelState.INSTANCE.slotOf("valdator:wave"));
            Path file = FabricLoader.getInstance().getConfigDir().resolve("cubenethud-client/emote-wheel.json");
            // Assigning a slot writes the wheel file at once, with no separate save call.
            assertTrue(Files.readString(file).contains("\"valdator:wave\""));
        } finally {
            leave();
        }
    }

    @Test
    void prefixPacketOpensTheMenuAndTheChoiceIsSent() throws Exception {
        join();
        try {
            assertTrue(Server.sent().contains("C2S cobbleplus:prefix_ui {\"a\":\"hello\",\"v\":1}"));
            Server.line("cobbleplus:prefix_ui {\"v\":2,\"t\":\"open\"}");
            Game.tick();
            // A message with v 2 must not open any screen.
            assertNull(class_310.method_1551().field_1755, "another protocol version is dropped");
            Server.line("cobbleplus:prefix_ui {\"v\":1,\"t\":\"open\",\"current\":\"\",\"prefixes\":[{\"id\":\"vip\",\"text\":\"[VIP]\","
                    + "\"name\":\"VIP\"},{\"id\":\"king\",\"text\":\"[Король]\",\"name\":\"Король\",\"owned\":false}]}");
            Game.tick();
            assertInstanceOf(PrefixScreen.class, class_310.method_1551().field_1755);
            Game.frame();
            Server.clearSent();
            PrefixClientState.INSTANCE.select("vip");
            // Exactly one select request is sent, with the id and protocol version 1.
            assertEquals(List.of("C2S cobbleplus:prefix_ui {\"a\":\"select\",\"id\":\"vip\",\"v\":1}"), Server.sent());
            Server.line("cobbleplus:prefix_ui {\"v\":1,\"t\":\"result\",\"ok\":true,\"current\":\"vip\"}");
            Game.tick();
            // The current prefix changes only when the server's result arrives, not when it is
            // selected.
            assertEquals("vip", PrefixClientState.INSTANCE.getCurrent());
            class_310.method_1551().method_1507(null);
        } finally {
            leave();
        }
    }

    @Test
    void anAssetWhoseChecksumDoesNotMatchIsNotKept() throws Exception {
        join();
        try {
            try {
                // This manifest's checksums do not match for the crown's texture.png.
                useManifest("manifest-badsum.json", "standin-badsum");
                CosmeticItem crown = item("valdator:crown");
                CosmeticCatalog.INSTANCE.requestAssets(crown);
                waitFor(() -> CosmeticCatalog.INSTANCE.cachedAsset(crown.getAssets().get("geometry.steve.json")) != null);
                // The wait gives the texture download time to finish, so a null below means the
                // texture was rejected rather than still loading.
                Thread.sleep(500);
                assertNull(CosmeticCatalog.INSTANCE.cachedAsset(crown.getAssets().get("texture.png")));
            } finally {
                // The main manifest is restored even on failure, because later tests wait for
                // revision "standin-1".
                useManifest("manifest.json", "standin-1");
            }
        } finally {
            leave();
        }
    }

    /**
     * The stand-in CDN (a copy of stubs/web's, its URLs pointed at a local file server through the manifestUrl
     * setting) and the catalog (once), then a fresh join.
     */
    private static UUID join() throws Exception {
        if (!registered) {
            registered = true;
            Path source = Path.of("../stubs/web/cdn.catalog-host.example");
            Path cdn = Files.createTempDirectory("cdn");
            // Files.walk lists the root and every parent directory before its children. The root
            // relativizes to "", which resolves to cdn itself. Copying each directory therefore
            // creates it before any file inside it is copied.
            try (Stream<Path> files = Files.walk(source)) {
                for (Path file : files.toList()) {
                    Files.copy(file, cdn.resolve(source.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            // The manifest base is built from whatever port the started file server reports.
            manifests = "http://localhost:" + FileServer.start(cdn, 0).getAddress().getPort() + "/cosmetics/v1/";
            for (String name : List.of("manifest.json", "manifest-badsum.json")) {
                Path manifest = cdn.resolve("cosmetics/v1/" + name);
                // Both manifests have their asset URLs rewritten from the public host to the local
                // base.
                Files.writeString(manifest, Files.readString(manifest).replace("https://cdn.catalog-host.example/cosmetics/v1/", manifests));
            }
            // The setting is written before initialize(), so the catalog reads the local manifest
            // URL.
            Files.writeString(SETTINGS, "manifestUrl=" + manifests + "manifest.json\n");
            // Headless, the entrypoint's start-up task stops at the renderer's warm-up (no GL), before the catalog.
            CosmeticCatalog.INSTANCE.initialize();
        }
        // A joined client is made to leave first, so each test sees a fresh join and its hello
        // packet.
        if (Server.joined()) {
            leave();
        }
        Server.clearSent();
        Server.line("join");
        Game.tick();
        // The join is complete for the tests once the catalog reports the main manifest's
        // revision.
        waitFor(() -> CosmeticCatalog.INSTANCE.getRevision().equals("standin-1"));
        return class_310.method_1551().field_1724.method_5667();
    }

    /** Points the manifestUrl setting at another manifest of the stand-in CDN and loads it. */
    private static void useManifest(String name, String revision) throws Exception {
        Files.writeString(SETTINGS, "manifestUrl=" + manifests + name + "\n");
        CosmeticCatalog.INSTANCE.refresh();
        waitFor(() -> CosmeticCatalog.INSTANCE.getRevision().equals(revision));
    }

    /** Leaves the world, so no test after this one finds the client joined. */
    private static void leave() {
        class_310.method_1551().method_1507(null);
        Server.line("leave");
        Game.tick();
    }

    private static void snapshot(UUID me, String equipped) {
        // The snapshot always uses revision 4. Wings are visible but not owned, so the shop can
        // offer them.
        Server.line(C + "snapshot {\"playerUuid\":\"" + me + "\",\"revision\":4,\"equipped\":" + equipped + ",\"owned\":"
                + "[\"valdator:crown\",\"valdator:wave\"],\"visible\":[\"valdator:crown\",\"valdator:wings\",\"valdator:wave\"]}");
        Game.tick();
    }

    private static CosmeticItem item(String id) {
        // orElseThrow fails the test if the catalog lacks the id.
        return CosmeticCatalog.INSTANCE.getItems().stream().filter(it -> it.getId().equals(id)).findFirst().orElseThrow();
    }

    private static class_2960 texture(String id) {
        // A texture is registered under the "cubenethud" namespace, with a path of "cosmetics/"
        // plus the SHA-256 of the item's texture.png asset.
        return class_2960.method_60655("cubenethud", "cosmetics/" + item(id).getAssets().get("texture.png").getSha256());
    }

    private static class_1007 renderer() {
        return GameEntities.renderer(class_310.method_1551().field_1724);
    }

    /** Ticks and draws frames until the condition holds (at most 20 s). */
    private static void waitFor(BooleanSupplier condition) {
        // The deadline is 20 s in nanoseconds. The condition is checked before the first tick, so
        // one that already holds returns at once without a frame.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue(System.nanoTime() < end, "timed out");
            Game.tick();
            Game.frame();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // Interruption is rethrown unchecked, so waitFor callers need no
                // InterruptedException handling.
                throw new IllegalStateException(e);
            }
        }
    }
}
