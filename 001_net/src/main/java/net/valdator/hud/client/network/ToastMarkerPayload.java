/*
 * Carries one message text from the server, which HudRenderer uses to let a game message with
 * exactly that text through as a notification.
 */
package net.valdator.hud.client.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ToastMarkerPayload(String message) implements class_8710 {
	public static final class_8710.class_9154<ToastMarkerPayload> ID =
		new class_8710.class_9154<>(class_2960.method_60655("cubenethud", "toast_marker"));
	/**
	 * Single-field codec: only the message string goes over the wire.
	 */
	public static final class_9139<class_9129, ToastMarkerPayload> CODEC =
		class_9139.method_56434(class_9135.field_48554, ToastMarkerPayload::message, ToastMarkerPayload::new);

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
