/*
 * Client entry point that routes server payloads, incoming game messages and HUD drawing to one
 * shared HudRenderer. Both payload types are registered for server-to-client play first, and
 * receivers for them are added next. Every game message is then offered to the renderer, which
 * draws on each HUD render callback.
 */
package net.valdator.hud.client;

import net.valdator.hud.client.hud.HudRenderer;
import net.valdator.hud.client.network.BalanceUpdatePayload;
import net.valdator.hud.client.network.ToastMarkerPayload;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

public final class ValdaTorHudClient implements ClientModInitializer {
	/**
	 * Single instance, so balances, notifications and pending approvals stay the same across
	 * packets, messages and frames.
	 */
	public static final HudRenderer HUD = new HudRenderer();

	@Override
	public void onInitializeClient() {
		// The receivers below need these IDs and codecs to decode incoming packets, so
		// registration comes first.
		PayloadTypeRegistry.playS2C().register(BalanceUpdatePayload.ID, BalanceUpdatePayload.CODEC);
		PayloadTypeRegistry.playS2C().register(ToastMarkerPayload.ID, ToastMarkerPayload.CODEC);

		// Each handler queues its work with execute on the client, so HUD state changes run on the
		// client's own thread.
		ClientPlayNetworking.registerGlobalReceiver(BalanceUpdatePayload.ID, (payload, context) -> context.client().execute(() -> HUD.updateBalance(payload)));
		ClientPlayNetworking.registerGlobalReceiver(ToastMarkerPayload.ID, (payload, context) -> context.client().execute(() -> HUD.approveToast(payload.message())));
		// The overlay flag is ignored; only texts approved by a recent toast marker become
		// notifications.
		ClientReceiveMessageEvents.GAME.register((message, overlay) -> HUD.acceptSystemMessage(message));
		HudRenderCallback.EVENT.register((context, tickCounter) -> HUD.render(context));
	}
}
