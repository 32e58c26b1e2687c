/*
 * Carries one server-to-client balance change: a currency key, the new balance and the change as
 * decimal strings, and a flag marking a full snapshot rather than an incremental change.
 */
package net.valdator.hud.client.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record BalanceUpdatePayload(String currencyId, String balance, String delta, boolean snapshot)
	implements class_8710 {
	public static final class_8710.class_9154<BalanceUpdatePayload> ID =
		new class_8710.class_9154<>(class_2960.method_60655("cubenethud", "balance_update"));
	/**
	 * Writes and reads the three String components and then the boolean in declaration order, and
	 * rebuilds the record from them in that same order.
	 */
	public static final class_9139<class_9129, BalanceUpdatePayload> CODEC =
		class_9139.method_56905(
			class_9135.field_48554, BalanceUpdatePayload::currencyId,
			class_9135.field_48554, BalanceUpdatePayload::balance,
			class_9135.field_48554, BalanceUpdatePayload::delta,
			class_9135.field_48547, BalanceUpdatePayload::snapshot,
			BalanceUpdatePayload::new
		);

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
