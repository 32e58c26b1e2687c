// Stand-in for the mod loader API's ScreenMouseEvents.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_437;

/** Per-screen mouse events; a scroll reaches the screen only when every listener allows it. */
public final class ScreenMouseEvents {
    private static final Map<class_437, Event<AllowMouseScroll>> ALLOW_MOUSE_SCROLL = new WeakHashMap<>();

    private ScreenMouseEvents() {
    }

    public static Event<AllowMouseScroll> allowMouseScroll(class_437 screen) {
        synchronized (ALLOW_MOUSE_SCROLL) {
            // Listeners stay with a screen for as long as it exists; in the loader API a screen's
            // events are made anew each time it is initialized, dropping earlier listeners.
            return ALLOW_MOUSE_SCROLL.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(
                    AllowMouseScroll.class,
                    listeners -> (current, mouseX, mouseY, horizontalAmount, verticalAmount) -> {
                        for (AllowMouseScroll listener : listeners) {
                            if (!listener.allowMouseScroll(current, mouseX, mouseY, horizontalAmount,
                                    verticalAmount)) {
                                return false;
                            }
                        }
                        return true;
                    }));
        }
    }

    @FunctionalInterface
    public interface AllowMouseScroll {
        boolean allowMouseScroll(class_437 screen, double mouseX, double mouseY, double horizontalAmount,
                                 double verticalAmount);
    }
}
