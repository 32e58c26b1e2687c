/*
 * Draws up to three sliding notification boxes at the top right and two currency balances at the
 * bottom left. A balance payload updates a per-currency Balance, whose shown value moves from the
 * old to the new value over 400 ms. A non-snapshot payload with a nonzero change also pushes a
 * notification. A toast marker stores its text with a 1.5 s deadline, and a game message with that
 * exact text arriving before the deadline becomes a notification and uses up the approval.
 */
package net.valdator.hud.client.hud;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.valdator.hud.client.network.BalanceUpdatePayload;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_408;

public final class HudRenderer {
	private static final int MAX_NOTIFICATIONS = 3;
	private static final long ENTER_MILLIS = 180L;
	/**
	 * A notification lives 180 + 3000 + 220 = 3400 ms before renderNotifications drops it.
	 */
	private static final long STAY_MILLIS = 3_000L;
	private static final long EXIT_MILLIS = 220L;
	/**
	 * Colours are ARGB: PANEL is black at alpha 0xB8, about 72% opaque, and PANEL_EDGE is white at
	 * alpha 0x26, about 15%.
	 */
	private static final int PANEL = 0xB8000000;
	private static final int PANEL_EDGE = 0x26FFFFFF;
	private static final int WHITE = 0xFFFFFFFF;
	private static final int GREEN = 0xFF77E68A;
	private static final int RED = 0xFFFF6B6B;
	private static final int GEM = 0xFFB58CFF;

	/**
	 * Newest first: new entries go to the head and eviction takes the tail.
	 */
	private final Deque<Notification> notifications = new ArrayDeque<>();
	/**
	 * Maps message text to its expiry time in ms; a repeated marker for the same text replaces the
	 * deadline.
	 */
	private final Map<String, Long> approvedMessages = new HashMap<>();
	private final Balance pokegem = new Balance();
	private final Balance dollars = new Balance();
	/**
	 * Locale.ROOT fixes ',' grouping and '.' decimals, with at most two fraction digits, e.g.
	 * 12345.678 becomes 12,345.68.
	 */
	private final DecimalFormat amountFormat = new DecimalFormat(
		"#,##0.##",
		DecimalFormatSymbols.getInstance(Locale.ROOT)
	);

	public void pushNotification(class_2561 text) {
		if (text == null || text.getString().isBlank()) return;
		while (notifications.size() >= MAX_NOTIFICATIONS) notifications.removeLast();
		notifications.addFirst(new Notification(text.method_27661(), System.currentTimeMillis()));
	}

	public void approveToast(String plainText) {
		// The matching game message must arrive within 1.5 s of the marker.
		approvedMessages.put(plainText, System.currentTimeMillis() + 1_500L);
	}

	public void acceptSystemMessage(class_2561 text) {
		if (text == null) return;
		long now = System.currentTimeMillis();
		// Expired approvals are purged on every message, so unmatched markers do not pile up.
		approvedMessages.entrySet().removeIf(entry -> entry.getValue() < now);

		// The match is on the exact plain string, and remove makes each approval good for one
		// message only.
		Long expiresAt = approvedMessages.remove(text.getString());
		if (expiresAt != null && expiresAt >= now) pushNotification(text);
	}

	public void updateBalance(BalanceUpdatePayload update) {
		Balance balance = switch (update.currencyId()) {
			case "pokegem" -> pokegem;
			case "dollars" -> dollars;
			// Unknown currency ids are ignored.
			default -> null;
		};
		if (balance == null) return;

		// Both BigDecimals are built before set runs, so a malformed balance or delta throws
		// without changing the Balance.
		try {
			balance.set(new BigDecimal(update.balance()), new BigDecimal(update.delta()), update.snapshot());
			if (!update.snapshot() && new BigDecimal(update.delta()).signum() != 0) {
				// The formatter already writes '-', so only positive values get a sign, e.g. delta
				// -5 gives "PokéDollar: -5".
				String sign = new BigDecimal(update.delta()).signum() > 0 ? "+" : "";
				String label = update.currencyId().equals("pokegem") ? "◆ PokéGem" : "PokéDollar";
				pushNotification(class_2561.method_43470(label + ": " + sign + amountFormat.format(new BigDecimal(update.delta()))));
			}
		} catch (NumberFormatException ignored) {
			// Bad server data should not crash the client.
		}
	}

	public void render(class_332 context) {
		class_310 client = class_310.method_1551();
		// Nothing is drawn without a player, or while field_1842 on field_1690 is set.
		if (client.field_1724 == null || client.field_1690.field_1842) return;

		class_327 text = client.field_1772;
		renderNotifications(context, text);
		// Balances are hidden while a class_408 screen is open, but notifications still draw.
		if (!(client.field_1755 instanceof class_408)) renderBalances(context, text);
	}

	private void renderNotifications(class_332 context, class_327 text) {
		long now = System.currentTimeMillis();
		notifications.removeIf(notification -> now - notification.createdAt > ENTER_MILLIS + STAY_MILLIS + EXIT_MILLIS);

		int y = 8;
		int right = context.method_51421() - 8;
		for (Notification notification : notifications) {
			long age = now - notification.createdAt;
			float progress = animationProgress(age);
			// Text width is capped at 410 px, and the box adds 8 px of padding on each side.
			int textWidth = Math.min(410, text.method_27525(notification.text));
			int width = textWidth + 16;
			// Slides in from the right: at progress 0 the box sits 14 px right of its place, and
			// at progress 1 it ends flush at width - 8.
			int x = right - width + Math.round((1.0f - progress) * 14.0f);

			// The edge rectangle is 1 px larger on every side than the 12 px panel, forming a
			// border, and rows are 15 px apart.
			context.method_25294(x - 1, y - 1, right + 1, y + 13, PANEL_EDGE);
			context.method_25294(x, y, right, y + 12, PANEL);
			context.method_27535(text, notification.text, x + 8, y + 2, WHITE);
			y += 15;
		}
	}

	/**
	 * Eases in over the first 180 ms, holds at 1 until 3180 ms, then falls linearly to 0 at 3400
	 * ms; e.g. age 90 gives easeOut(0.5) = 1 - 0.125 = 0.875.
	 */
	private float animationProgress(long age) {
		if (age < ENTER_MILLIS) return easeOut(age / (float) ENTER_MILLIS);
		if (age <= ENTER_MILLIS + STAY_MILLIS) return 1.0f;
		return 1.0f - ((age - ENTER_MILLIS - STAY_MILLIS) / (float) EXIT_MILLIS);
	}

	private float easeOut(float value) {
		// Input is clamped to 0..1 before the cubic ease-out, so the result stays in 0..1.
		float inverse = 1.0f - Math.max(0.0f, Math.min(1.0f, value));
		return 1.0f - inverse * inverse * inverse;
	}

	private void renderBalances(class_332 context, class_327 text) {
		int x = 8;
		// The gem row sits at height - 31 and the dollar row 12 px below it.
		int y = context.method_51443() - 31;
		renderBalance(context, text, pokegem, "◆", GEM, x, y);
		renderBalance(context, text, dollars, null, WHITE, x, y + 12);
	}

	private void renderBalance(class_332 context, class_327 text, Balance balance, String icon, int iconColor, int x, int y) {
		// Nothing shows until the server has sent a balance for this currency.
		if (!balance.known) return;

		long now = System.currentTimeMillis();
		String amount = amountFormat.format(balance.animatedValue(now));
		int amountX = x + 10;
		int width = 14 + text.method_1727(amount);
		context.method_25294(x - 2, y - 2, x + width + 4, y + 10, PANEL);
		context.method_25294(x - 2, y - 2, x + width + 4, y - 1, PANEL_EDGE);

		if (icon != null) context.method_25303(text, icon, x, y, iconColor);
		else drawPokeDollar(context, text, x, y, iconColor);

		context.method_25303(text, amount, amountX, y, WHITE);

		// The change shows for 1250 ms after a non-snapshot update, in green or red, followed by
		// the currency sign in the same colour.
		if (!balance.snapshot && now - balance.changedAt < 1_250L && balance.delta.signum() != 0) {
			String delta = (balance.delta.signum() > 0 ? "+" : "") + amountFormat.format(balance.delta);
			int color = balance.delta.signum() > 0 ? GREEN : RED;
			int deltaX = x + width + 8;
			context.method_25303(text, delta, deltaX, y, color);
			if (icon == null) drawPokeDollar(context, text, deltaX + text.method_1727(delta) + 2, y, color);
			else context.method_25303(text, icon, deltaX + text.method_1727(delta) + 2, y, color);
		}
	}

	private void drawPokeDollar(class_332 context, class_327 text, int x, int y, int color) {
		// Draws the PokéDollar sign as a "P" crossed by two horizontal bars.
		context.method_25303(text, "P", x, y, color);
		// The two bars cross the "P" 2 px apart.
		context.method_25294(x + 1, y + 5, x + 8, y + 6, color);
		context.method_25294(x + 1, y + 7, x + 8, y + 8, color);
	}

	private record Notification(class_2561 text, long createdAt) {
	}

	/**
	 * Holds a shown value that moves linearly from start to target over 400 ms from changedAt.
	 */
	private static final class Balance {
		private boolean known;
		private boolean snapshot = true;
		private BigDecimal start = BigDecimal.ZERO;
		private BigDecimal target = BigDecimal.ZERO;
		private BigDecimal delta = BigDecimal.ZERO;
		private long changedAt;

		void set(BigDecimal newValue, BigDecimal newDelta, boolean incomingSnapshot) {
			long now = System.currentTimeMillis();
			// Starting from the value shown now lets an update during an animation carry on
			// without a jump, while the first update snaps straight to its value.
			start = known ? animatedValue(now) : newValue;
			target = newValue;
			delta = newDelta;
			snapshot = incomingSnapshot;
			known = true;
			changedAt = now;
		}

		BigDecimal animatedValue(long now) {
			if (!known) return BigDecimal.ZERO;
			// E.g. start 100, target 200 and 200 ms elapsed give factor 0.5 and 150; from 400 ms
			// on the result stays at target.
			double factor = Math.min(1.0, Math.max(0.0, (now - changedAt) / 400.0));
			return start.add(target.subtract(start).multiply(BigDecimal.valueOf(factor)));
		}
	}
}
