package net.valdator.hud.client.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Raw byte body on cobbleplus:ui, the CobblePlus interface channel; the bytes are UTF-8 JSON read by
 * PlusUiRouter.
 */
public record CobblePlusUiPayload(byte[] data) implements class_8710 {
    public static final class_8710.class_9154<CobblePlusUiPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobbleplus", "ui"));

    /**
     * One length-prefixed byte array is the entire payload.
     */
    public static final class_9139<class_9129, CobblePlusUiPayload> CODEC =
            class_9139.method_56434(
                    class_9135.field_48987,
                    CobblePlusUiPayload::data,
                    CobblePlusUiPayload::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
