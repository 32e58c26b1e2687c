/*
 * When the cobblemonraiddens mod is loaded, it registers a client tick handler and input hooks for
 * ClickHandler screens, all driven by one test. The test passes while field_1687 and field_1724
 * are set and the head of RaidDenGuiManager.OVERLAY_QUEUE is a RaidRewardOverlay. While it passes,
 * each tick opens ClickHandler.SCREEN if no screen is open and sets managedCursor on a
 * ClickHandler screen. When it fails, the tick closes a ClickHandler screen only if managedCursor
 * was set. The hooks intercept chosen keys and scrolling only while the test passes.
 */
package net.valdator.hud.client.compat;

import com.necro.raid.dens.common.client.gui.RaidDenGuiManager;
import com.necro.raid.dens.common.client.gui.screens.ClickHandler;
import com.necro.raid.dens.common.client.gui.screens.RaidRewardOverlay;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_490;

/**
 * Keeps the raid reward choice screen open with a free cursor while a reward is
 * pending, and closes it and locks the cursor again once the reward is gone.
 */
public final class RaidRewardCursorController {
    /**
     * Evaluated once at class load; when false, no Bridge method is ever called and
     * isRequiredChoice returns false through the short-circuit.
     */
    private static final boolean ENABLED = FabricLoader.getInstance().isModLoaded("cobblemonraiddens");

    private RaidRewardCursorController() {}

    public static void initialize() {
        if (ENABLED) Bridge.initialize();
    }

    public static boolean isRequiredChoice(Object screen) {
        return ENABLED && Bridge.isRequiredChoice(screen);
    }

    private static final class Bridge {
        /**
         * Set only while a reward is pending and a ClickHandler screen is open. It limits the
         * close-and-relock step to that case and is cleared when field_1687 or field_1724 is null.
         */
        private static boolean managedCursor;

        private static void initialize() {
            ClientTickEvents.END_CLIENT_TICK.register(Bridge::tick);
            // While a reward choice is pending, the inventory key, hotbar keys and the scroll wheel
            // still reach the player.
            ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
                if (!(screen instanceof ClickHandler)) return;
                // The hooks stay on the screen instance after the reward is gone, so each callback
                // rechecks isRequiredChoice. Returning false consumes the input and returning true
                // passes it on.
                ScreenKeyboardEvents.allowKeyPress(screen).register((current, key, scan, modifiers) -> {
                    if (!isRequiredChoice(current)) return true;
                    if (client.field_1690.field_1822.method_1417(key, scan)) {
                        client.method_1507(new class_490(client.field_1724));
                        return false;
                    }
                    // Bindings are tested in order and the first match wins. For example, a match
                    // on the binding at index 2 sets field_7545 to 2.
                    for (int slot = 0; slot < client.field_1690.field_1852.length; slot++) {
                        if (client.field_1690.field_1852[slot].method_1417(key, scan)) {
                            client.field_1724.method_31548().field_7545 = slot;
                            return false;
                        }
                    }
                    return true;
                });
                ScreenMouseEvents.allowMouseScroll(screen).register((current, x, y, horizontal, vertical) -> {
                    if (!isRequiredChoice(current)) return true;
                    // The vertical amount goes to method_7373, and the scroll is consumed so the
                    // screen itself never receives it.
                    client.field_1724.method_31548().method_7373(vertical);
                    return false;
                });
            });
        }

        private static boolean hasReward(class_310 client) {
            // The null checks run before the queue is read. Only the queue's head counts, so a
            // reward queued behind another overlay does not.
            return client.field_1687 != null
                    && client.field_1724 != null
                    && !RaidDenGuiManager.OVERLAY_QUEUE.isEmpty()
                    && RaidDenGuiManager.OVERLAY_QUEUE.getFirst() instanceof RaidRewardOverlay;
        }

        private static boolean isRequiredChoice(Object screen) {
            return screen instanceof ClickHandler && hasReward(class_310.method_1551());
        }

        private static void tick(class_310 client) {
            if (client.field_1687 == null || client.field_1724 == null) {
                managedCursor = false;
                return;
            }

            if (hasReward(client)) {
                // If a different kind of screen is open, it is left alone and managedCursor keeps
                // its value.
                if (client.field_1755 == null) client.method_1507(ClickHandler.SCREEN);
                if (client.field_1755 instanceof ClickHandler) {
                    managedCursor = true;
                    if (client.field_1729.method_1613()) client.field_1729.method_1610();
                }
                return;
            }

            // Once the reward is gone, close the choice screen this controller kept open and lock the cursor again.
            if (managedCursor && client.field_1755 instanceof ClickHandler) {
                client.method_1507(null);
                client.field_1729.method_1612();
            }
            managedCursor = false;
        }
    }
}
