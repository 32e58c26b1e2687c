// Stand-in for the mod loader API's ClientPlayNetworking.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;

import standin.game.Server;

/** Receivers of server payloads, and sending payloads to the stand-in server. */
public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {
    }

    /** Registers the receiver of a payload type; false when that type already has one. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id,
                                                                        PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id.id(), handler) == null;
    }

    /** Sends a payload to the server; its type must be registered client-to-server. */
    public static void send(class_8710 payload) {
        Server.receive(payload);
    }

    /** True while connected and when the payload type is registered client-to-server. */
    public static boolean canSend(class_8710.class_9154<?> id) {
        return Server.joined() && PayloadTypeRegistry.playC2S().codec(id.id()) != null;
    }

    /** The receiver registered for a payload id, or null (used by the stand-in host). */
    public static PlayPayloadHandler<?> receiver(class_2960 id) {
        return RECEIVERS.get(id);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /** What a receiver is given beside the payload. */
    public interface Context {
        class_310 client();
    }
}
