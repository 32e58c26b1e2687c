package net.valdator.hud.client.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Opaque byte body on cobbleguess:ui (UTF-8 JSON from the server); this record does not interpret it.
 */
public record CobbleGuessPayload(byte[] data) implements class_8710 {
    public static final class_8710.class_9154<CobbleGuessPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobbleguess", "ui"));
    /**
     * The array is encoded as a length-prefixed byte field.
     */
    public static final class_9139<class_9129, CobbleGuessPayload> CODEC =
            class_9139.method_56434(class_9135.field_48987, CobbleGuessPayload::data, CobbleGuessPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
