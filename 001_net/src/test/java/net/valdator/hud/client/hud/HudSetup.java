package net.valdator.hud.client.hud;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.valdator.hud.client.menu.NetworkServerState;
import net.valdator.hud.client.network.BackendIdentityPayload;
import net.valdator.hud.client.network.BalanceUpdatePayload;
import net.valdator.hud.client.network.HudEventPayload;
import net.valdator.hud.client.network.ToastMarkerPayload;

import standin.game.Game;
import standin.game.Server;

/** Registers, once, what the entrypoint registers for the HUD; then each test starts in a fresh world. */
final class HudSetup {
    private HudSetup() {
    }

    static void freshWorld() {
        if (PayloadTypeRegistry.playS2C().codec(BalanceUpdatePayload.ID.id()) == null) {
            HudRenderer hud = new HudRenderer();
            PayloadTypeRegistry.playS2C().register(BalanceUpdatePayload.ID, BalanceUpdatePayload.CODEC);
            PayloadTypeRegistry.playS2C().register(ToastMarkerPayload.ID, ToastMarkerPayload.CODEC);
            PayloadTypeRegistry.playS2C().register(HudEventPayload.ID, HudEventPayload.CODEC);
            PayloadTypeRegistry.playS2C().register(BackendIdentityPayload.ID, BackendIdentityPayload.CODEC);
            ClientPlayNetworking.registerGlobalReceiver(BalanceUpdatePayload.ID, (payload, context) ->
                    context.client().execute(() -> hud.updateBalance(payload)));
            ClientPlayNetworking.registerGlobalReceiver(ToastMarkerPayload.ID, (payload, context) ->
                    context.client().execute(() -> hud.approveToast(payload.message())));
            ClientPlayNetworking.registerGlobalReceiver(HudEventPayload.ID, (payload, context) ->
                    context.client().execute(() -> hud.pushEvent(payload)));
            ClientPlayNetworking.registerGlobalReceiver(BackendIdentityPayload.ID, (payload, context) ->
                    context.client().execute(() -> NetworkServerState.INSTANCE.accept(payload.backend())));
            ClientReceiveMessageEvents.GAME.register((message, overlay) -> hud.acceptSystemMessage(message));
            ClientSendMessageEvents.COMMAND.register(hud::captureCommand);
            HudRenderCallback.EVENT.register((drawContext, tickCounter) -> hud.render(drawContext));
            HudRenderCallback.EVENT.register((drawContext, tickCounter) -> HudBanner.render(drawContext));
            ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(() -> {
                NetworkServerState.INSTANCE.clear();
                GameHud.clear();
                HudBanner.clear();
            }));
        }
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
