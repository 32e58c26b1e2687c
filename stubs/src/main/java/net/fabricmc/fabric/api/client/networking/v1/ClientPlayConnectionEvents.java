// Stand-in for the mod loader API's ClientPlayConnectionEvents.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_310;
import net.minecraft.class_634;

/** Joining and leaving a server; the stand-in server fires both. */
public final class ClientPlayConnectionEvents {
    public static final Event<Join> JOIN = EventFactory.createArrayBacked(Join.class,
            listeners -> (handler, sender, client) -> {
                for (Join listener : listeners) {
                    listener.onPlayReady(handler, sender, client);
                }
            });

    public static final Event<Disconnect> DISCONNECT = EventFactory.createArrayBacked(Disconnect.class,
            listeners -> (handler, client) -> {
                for (Disconnect listener : listeners) {
                    listener.onPlayDisconnect(handler, client);
                }
            });

    /**
     * Only JOIN and DISCONNECT are here; Fabric's class also has INIT, which fires before JOIN.
     */
    private ClientPlayConnectionEvents() {
    }

    @FunctionalInterface
    public interface Join {
        void onPlayReady(class_634 handler, PacketSender sender, class_310 client);
    }

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(class_634 handler, class_310 client);
    }
}
