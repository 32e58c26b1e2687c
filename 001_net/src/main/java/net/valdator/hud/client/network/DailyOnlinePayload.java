/*
 * Record wrapping a raw byte array under the cobbleplus:daily_online id. CODEC carries the array
 * as its only field and rebuilds the record from it, with no structure imposed on the bytes here.
 */
package net.valdator.hud.client.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Record equality on the array is by reference, not by content.
 */
public record DailyOnlinePayload(byte[] data) implements class_8710 {
    public static final class_8710.class_9154<DailyOnlinePayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobbleplus", "daily_online"));

    public static final class_9139<class_9129, DailyOnlinePayload> CODEC =
            class_9139.method_56434(
                    class_9135.field_48987,
                    DailyOnlinePayload::data,
                    DailyOnlinePayload::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
