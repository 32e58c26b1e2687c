/*
 * Client entry point that wires the HUD mod into Fabric by registering key bindings, a built-in
 * resource pack, custom payload types with their receivers, chat hooks, render callbacks and
 * connection lifecycle hooks. Each receiver passes its decoded data to a per-feature state holder
 * or screen on the client thread, so that state is only changed there. Features behind
 * BuildEdition.communityFeaturesEnabled() are skipped at registration, at receiving, in the join
 * greetings and in the periodic guild refresh. Payload types are registered before any receiver,
 * joining a server sends hello requests, and disconnecting clears the per-server state.
 */
package net.valdator.hud.client;

import ixrivik.cobbletournaments.network.ui.TournamentUiPayload;

import net.valdator.guilds.protocol.GuildPayload;
import net.valdator.hud.client.compat.RaidCinematicLanguageInstaller;
import net.valdator.hud.client.compat.RaidRewardCursorController;
import net.valdator.hud.client.compose.CubeComposeRenderer;
import net.valdator.hud.client.cosmetics.CosmeticCatalog;
import net.valdator.hud.client.cosmetics.CosmeticFeatureRenderer;
import net.valdator.hud.client.cosmetics.CosmeticsClientState;
import net.valdator.hud.client.cosmetics.EmoteWheelController;
import net.valdator.hud.client.cosmetics.EmoteWheelState;
import net.valdator.hud.client.crates.CratesClientState;
import net.valdator.hud.client.dailyonline.DailyOnlineClientState;
import net.valdator.hud.client.expedition.ExpeditionClientState;
import net.valdator.hud.client.guild.GuildClientState;
import net.valdator.hud.client.guild.GuildLiveScreen;
import net.valdator.hud.client.hud.ControlHintsController;
import net.valdator.hud.client.hud.GameHud;
import net.valdator.hud.client.hud.GuildBossHud;
import net.valdator.hud.client.hud.HudBanner;
import net.valdator.hud.client.hud.HudRenderer;
import net.valdator.hud.client.hunts.HuntsClientState;
import net.valdator.hud.client.menu.NetworkServerState;
import net.valdator.hud.client.menu.RankingClientState;
import net.valdator.hud.client.network.BackendIdentityPayload;
import net.valdator.hud.client.network.BalanceUpdatePayload;
import net.valdator.hud.client.network.CobbleGuessPayload;
import net.valdator.hud.client.network.CobblePlusUiPayload;
import net.valdator.hud.client.network.CobbleTriviaPayload;
import net.valdator.hud.client.network.CosmeticsPayload;
import net.valdator.hud.client.network.CratesPayload;
import net.valdator.hud.client.network.DailyOnlinePayload;
import net.valdator.hud.client.network.EventUiPayload;
import net.valdator.hud.client.network.ExpeditionPayload;
import net.valdator.hud.client.network.GuildBossPayload;
import net.valdator.hud.client.network.GymUiPayload;
import net.valdator.hud.client.network.HudEventPayload;
import net.valdator.hud.client.network.HuntsPayload;
import net.valdator.hud.client.network.PrefixUiPayload;
import net.valdator.hud.client.network.RankingPayload;
import net.valdator.hud.client.network.StaffUiPayload;
import net.valdator.hud.client.network.ToastMarkerPayload;
import net.valdator.hud.client.network.WikiPayload;
import net.valdator.hud.client.plus.EventClient;
import net.valdator.hud.client.plus.FlanBounds;
import net.valdator.hud.client.plus.GymClient;
import net.valdator.hud.client.plus.MiniGameDialog;
import net.valdator.hud.client.plus.PlusUiRouter;
import net.valdator.hud.client.plus.StaffClient;
import net.valdator.hud.client.plus.WhosThatArt;
import net.valdator.hud.client.prefix.PrefixClientState;
import net.valdator.hud.client.tournament.TournamentClientState;
import net.valdator.hud.client.tournament.TournamentLiveScreen;
import net.valdator.hud.client.wiki.WikiClientState;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.ResourcePackActivationType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

/**
 * As a ClientModInitializer, Fabric calls onInitializeClient once when the client starts; every
 * later behaviour runs from the callbacks registered there.
 */
public final class ValdaTorHudClient implements ClientModInitializer {
    public static final String COPYRIGHT = "(c) 2026 Example Author. Все права защищены. Копирование, изменение, распространение и декомпиляция с целью повторного использования запрещены без письменного разрешения автора. См. файл LICENSE.";
    /**
     * One shared renderer: the balance, toast and event receivers, the chat hooks and the HUD
     * render callback all read and write this same instance.
     */
    public static final HudRenderer HUD = new HudRenderer();
    /**
     * Tick counter for the periodic guild identity refresh; only the end-of-tick callback
     * registered last reads or changes it.
     */
    private int guildIdentityTicks;

    /**
     * Only registers handlers; nothing here reads server data, because no connection exists yet
     * when it runs.
     */
    @Override
    public void onInitializeClient() {
        RaidRewardCursorController.initialize();
        EmoteWheelController.initialize();
        // Control hints are set up only in the community edition, as are the wiki key and several
        // payloads below.
        if (BuildEdition.communityFeaturesEnabled()) ControlHintsController.initialize();
        if (BuildEdition.communityFeaturesEnabled()) {
        // Registers the wiki key binding with N as its default key under the mod's own category,
        // and only when community features are on.
        class_304 wikiKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.cubenethud.pokewiki",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_N,
                "category.cubenethud"));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The loop runs once for each press the binding reports, so several presses within one
            // tick are all consumed and none carries over to a later tick.
            while (wikiKey.method_1436()) {
                // Opens the wiki only with a player present and no screen shown, so a press while
                // a menu or chat is open does nothing.
                if (client.field_1724 != null && client.field_1755 == null) WikiClientState.INSTANCE.open();
            }
        });
        }
        // If no mod container has this id, ifPresent skips the call and no built-in pack is
        // registered; when present, the pack is always enabled.
        FabricLoader.getInstance().getModContainer("cubenethud-client").ifPresent(mod -> ResourceManagerHelper.registerBuiltinResourcePack(
                class_2960.method_60655("cubenethud-client", "valdator_resources"), mod, ResourcePackActivationType.ALWAYS_ENABLED));

        // Every payload type is registered before any receiver further down, since a receiver
        // depends on its type's codec being known. Types registered only as S2C can be received
        // but not sent by this client.
        PayloadTypeRegistry.playS2C().register(BalanceUpdatePayload.ID, BalanceUpdatePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ToastMarkerPayload.ID, ToastMarkerPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(HudEventPayload.ID, HudEventPayload.CODEC);
        if (BuildEdition.communityFeaturesEnabled()) {
            // Both directions are registered only when claimTypeRegistration returns true; the
            // receiver at the tournament handler is still registered when it returns false.
            if (TournamentUiPayload.claimTypeRegistration()) {
                PayloadTypeRegistry.playS2C().register(TournamentUiPayload.TYPE, TournamentUiPayload.CODEC);
                PayloadTypeRegistry.playC2S().register(TournamentUiPayload.TYPE, TournamentUiPayload.CODEC);
            }
            // Same claim rule as the tournament payload: a false result skips both registrations.
            if (GuildPayload.claimTypeRegistration()) {
                PayloadTypeRegistry.playS2C().register(GuildPayload.TYPE, GuildPayload.CODEC);
                PayloadTypeRegistry.playC2S().register(GuildPayload.TYPE, GuildPayload.CODEC);
            }
        }
        // Ranking and backend identity are S2C only, while wiki, cosmetics and prefix are
        // registered in both directions so the client can also send requests on them.
        PayloadTypeRegistry.playS2C().register(RankingPayload.ID, RankingPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(BackendIdentityPayload.ID, BackendIdentityPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(WikiPayload.ID, WikiPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(CosmeticsPayload.ID, CosmeticsPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PrefixUiPayload.ID, PrefixUiPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(CosmeticsPayload.ID, CosmeticsPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(PrefixUiPayload.ID, PrefixUiPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(WikiPayload.ID, WikiPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ExpeditionPayload.ID, ExpeditionPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ExpeditionPayload.ID, ExpeditionPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(HuntsPayload.ID, HuntsPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(HuntsPayload.ID, HuntsPayload.CODEC);
        // CobblePlusUi goes both ways, whereas the guild boss, guess and trivia payloads are only
        // ever received.
        PayloadTypeRegistry.playS2C().register(CobblePlusUiPayload.ID, CobblePlusUiPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(GuildBossPayload.ID, GuildBossPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(CobbleGuessPayload.ID, CobbleGuessPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(CobbleTriviaPayload.ID, CobbleTriviaPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(CobblePlusUiPayload.ID, CobblePlusUiPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(StaffUiPayload.ID, StaffUiPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(StaffUiPayload.ID, StaffUiPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(GymUiPayload.ID, GymUiPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(GymUiPayload.ID, GymUiPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(EventUiPayload.ID, EventUiPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(EventUiPayload.ID, EventUiPayload.CODEC);
        // Daily online and crates types are registered only in the community edition, the same
        // condition that guards their receivers below.
        if (BuildEdition.communityFeaturesEnabled()) {
        PayloadTypeRegistry.playS2C().register(DailyOnlinePayload.ID, DailyOnlinePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(DailyOnlinePayload.ID, DailyOnlinePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(CratesPayload.ID, CratesPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(CratesPayload.ID, CratesPayload.CODEC);
        }
        // Each receiver defers its work with execute onto the client thread, so HUD and state
        // objects are never changed from the network thread that decodes the packet.
        ClientPlayNetworking.registerGlobalReceiver(BalanceUpdatePayload.ID, (payload, context) ->
                context.client().execute(() -> HUD.updateBalance(payload)));
        ClientPlayNetworking.registerGlobalReceiver(ToastMarkerPayload.ID, (payload, context) ->
                context.client().execute(() -> HUD.approveToast(payload.message())));
        ClientPlayNetworking.registerGlobalReceiver(HudEventPayload.ID, (payload, context) ->
                context.client().execute(() -> HUD.pushEvent(payload)));
        if (BuildEdition.communityFeaturesEnabled()) {
        // A screen opens only when accept returns true and that screen is not already shown. For
        // example, the first accepted update opens TournamentLiveScreen, and later updates while
        // it is open only change the state it shows.
        ClientPlayNetworking.registerGlobalReceiver(TournamentUiPayload.TYPE, (payload, context) -> context.client().execute(() -> {
            if (TournamentClientState.accept(payload.data())
                    && !(context.client().field_1755 instanceof TournamentLiveScreen)) {
                context.client().method_1507(new TournamentLiveScreen());
            }
        }));
        // Same pattern as the tournament receiver, with GuildClientState and GuildLiveScreen.
        ClientPlayNetworking.registerGlobalReceiver(GuildPayload.TYPE, (payload, context) -> context.client().execute(() -> {
            if (GuildClientState.accept(payload.data())
                    && !(context.client().field_1755 instanceof GuildLiveScreen)) {
                context.client().method_1507(new GuildLiveScreen());
            }
        }));
        }
        ClientPlayNetworking.registerGlobalReceiver(ExpeditionPayload.ID, (payload, context) ->
                context.client().execute(() -> ExpeditionClientState.INSTANCE.accept(payload.data())));
        ClientPlayNetworking.registerGlobalReceiver(HuntsPayload.ID, (payload, context) ->
                context.client().execute(() -> HuntsClientState.INSTANCE.accept(payload.data())));
        FlanBounds.initialize();
        ClientPlayNetworking.registerGlobalReceiver(GuildBossPayload.ID, (payload, context) ->
                context.client().execute(() -> GuildBossHud.accept(payload.data())));
        // Guess and trivia share one dialog; the first argument tells it which mini-game the data
        // belongs to.
        ClientPlayNetworking.registerGlobalReceiver(CobbleGuessPayload.ID, (payload, context) ->
                context.client().execute(() -> MiniGameDialog.INSTANCE.accept("guess", payload.data())));
        ClientPlayNetworking.registerGlobalReceiver(CobbleTriviaPayload.ID, (payload, context) ->
                context.client().execute(() -> MiniGameDialog.INSTANCE.accept("trivia", payload.data())));
        ClientPlayNetworking.registerGlobalReceiver(CobblePlusUiPayload.ID, (payload, context) ->
                context.client().execute(() -> PlusUiRouter.accept(payload.data())));
        ClientPlayNetworking.registerGlobalReceiver(GymUiPayload.ID, (payload, context) ->
                context.client().execute(() -> GymClient.INSTANCE.accept(payload.data())));
        ClientPlayNetworking.registerGlobalReceiver(EventUiPayload.ID, (payload, context) ->
                context.client().execute(() -> EventClient.INSTANCE.accept(payload.data())));
        ClientPlayNetworking.registerGlobalReceiver(StaffUiPayload.ID, (payload, context) ->
                context.client().execute(() -> StaffClient.INSTANCE.accept(payload.data())));
        // Ranking data arrives through the payload's json accessor, and backend identity through
        // backend; the other payloads are passed on through data or whole.
        ClientPlayNetworking.registerGlobalReceiver(RankingPayload.ID, (payload, context) ->
                context.client().execute(() -> RankingClientState.accept(payload.json())));
        ClientPlayNetworking.registerGlobalReceiver(BackendIdentityPayload.ID, (payload, context) ->
                context.client().execute(() -> NetworkServerState.INSTANCE.accept(payload.backend())));
        ClientPlayNetworking.registerGlobalReceiver(WikiPayload.ID, (payload, context) ->
                context.client().execute(() -> WikiClientState.INSTANCE.accept(payload)));
        ClientPlayNetworking.registerGlobalReceiver(CosmeticsPayload.ID, (payload, context) ->
                context.client().execute(() -> CosmeticsClientState.accept(payload)));
        ClientPlayNetworking.registerGlobalReceiver(PrefixUiPayload.ID, (payload, context) ->
                context.client().execute(() -> PrefixClientState.accept(payload)));
        if (BuildEdition.communityFeaturesEnabled()) {
        // Receivers for daily online and crates use the same edition guard as their type
        // registration above.
        ClientPlayNetworking.registerGlobalReceiver(DailyOnlinePayload.ID, (payload, context) ->
                context.client().execute(() -> DailyOnlineClientState.accept(payload)));
        }
        if (BuildEdition.communityFeaturesEnabled()) {
        ClientPlayNetworking.registerGlobalReceiver(CratesPayload.ID, (payload, context) ->
                context.client().execute(() -> CratesClientState.INSTANCE.accept(payload.data())));
        }
        // The overlay flag is ignored, so every game message, whether shown in chat or over the
        // hotbar, reaches the HUD.
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> HUD.acceptSystemMessage(message));
        // Commands the player sends are passed to the HUD through the method reference.
        ClientSendMessageEvents.COMMAND.register(HUD::captureCommand);
        // These two HUD callbacks run in registration order, so the banner is drawn after the main
        // HUD and appears on top of it.
        HudRenderCallback.EVENT.register((drawContext, tickCounter) -> HUD.render(drawContext));
        HudRenderCallback.EVENT.register((drawContext, tickCounter) -> HudBanner.render(drawContext));
        WorldRenderEvents.AFTER_ENTITIES.register(CosmeticFeatureRenderer::renderParticles);
        // Deferred until the client has started, then run on the client thread; the current
        // language setting is passed to the raid cinematic installer, followed by renderer
        // warm-up, art preload and catalog setup.
        ClientLifecycleEvents.CLIENT_STARTED.register(client -> client.execute(() -> {
            RaidCinematicLanguageInstaller.installIfRussian(client.field_1690.field_1883);
            CubeComposeRenderer.warmUp();
            WhosThatArt.INSTANCE.preload();
            CosmeticCatalog.INSTANCE.initialize();
        }));
        // On each server join the feature states send their hello requests; guild, tournament and
        // daily online greet only in the community edition.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> client.execute(() -> {
            if (BuildEdition.communityFeaturesEnabled()) {
                GuildClientState.hello();
                TournamentClientState.hello();
            }
            CosmeticsClientState.hello();
            PrefixClientState.hello();
            if (BuildEdition.communityFeaturesEnabled()) DailyOnlineClientState.hello();
        }));
        // Disconnect clears the per-server state of every feature so nothing carries into the next
        // server. Daily online and crates are cleared in every edition, while guild and tournament
        // are cleared only when community features are on.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(() -> {
            WikiClientState.INSTANCE.clear();
            NetworkServerState.INSTANCE.clear();
            EmoteWheelState.INSTANCE.clearRuntime();
            CosmeticFeatureRenderer.clearRuntimes();
            CosmeticsClientState.clear();
            PrefixClientState.clear();
            DailyOnlineClientState.clear();
            CratesClientState.INSTANCE.clear();
            ExpeditionClientState.INSTANCE.clear();
            HuntsClientState.INSTANCE.clear();
            PlusUiRouter.clear();
            GuildBossHud.clear();
            MiniGameDialog.INSTANCE.clear();
            GameHud.clear();
            HudBanner.clear();
            if (BuildEdition.communityFeaturesEnabled()) {
                GuildClientState.clear();
                TournamentClientState.clear();
            }
        }));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Skips while no player exists or in non-community builds; the counter does not
            // advance then, so time spent in menus does not count toward the next refresh.
            if (!BuildEdition.communityFeaturesEnabled() || client.field_1724 == null) return;
            // Fires every 100 counted ticks: ticks 1 to 99 do nothing, the 100th resets the
            // counter to 0 and refreshes. The counter is not reset on disconnect, so the first
            // refresh after rejoining can come before 100 ticks.
            if (++guildIdentityTicks >= 100) {
                guildIdentityTicks = 0;
                GuildClientState.refreshIdentities();
            }
        });
    }
}
