/*
 * Record pairing a short action string with a JSON text string; CODEC serialises them in that
 * order with a separate length cap for each.
 */
package net.valdator.hud.client.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Cosmetics action paired with a JSON body.
 */
public record CosmeticsPayload(String action, String json) implements class_8710 {
    /**
     * Maximum string lengths accepted by the codec.
     */
    private static final int MAX_ACTION_CHARS = 64;
    /**
     * 262_144 is 256 × 1024, the same cap WikiPayload uses for its JSON field.
     */
    private static final int MAX_JSON_CHARS = 262_144;
    public static final class_8710.class_9154<CosmeticsPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cubenethud", "cosmetics"));
    /**
     * method_56435 writes action and then json, and reads them back in the same order into the
     * constructor, so changing the field order changes the wire format.
     */
    public static final class_9139<class_9129, CosmeticsPayload> CODEC =
            class_9139.method_56435(
                    class_9135.method_56364(MAX_ACTION_CHARS), CosmeticsPayload::action,
                    class_9135.method_56364(MAX_JSON_CHARS), CosmeticsPayload::json,
                    CosmeticsPayload::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
