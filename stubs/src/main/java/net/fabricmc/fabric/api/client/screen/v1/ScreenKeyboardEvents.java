// Stand-in for the mod loader API's ScreenKeyboardEvents.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_437;

/** Per-screen keyboard events; a key press reaches the screen only when every listener allows it. */
public final class ScreenKeyboardEvents {
    private static final Map<class_437, Event<AllowKeyPress>> ALLOW_KEY_PRESS = new WeakHashMap<>();

    private ScreenKeyboardEvents() {
    }

    public static Event<AllowKeyPress> allowKeyPress(class_437 screen) {
        synchronized (ALLOW_KEY_PRESS) {
            // Listeners stay with a screen for as long as it exists; in the loader API a screen's
            // events are made anew each time it is initialized, dropping earlier listeners.
            return ALLOW_KEY_PRESS.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(AllowKeyPress.class,
                    listeners -> (current, key, scancode, modifiers) -> {
                        for (AllowKeyPress listener : listeners) {
                            if (!listener.allowKeyPress(current, key, scancode, modifiers)) {
                                return false;
                            }
                        }
                        return true;
                    }));
        }
    }

    @FunctionalInterface
    public interface AllowKeyPress {
        boolean allowKeyPress(class_437 screen, int key, int scancode, int modifiers);
    }
}
