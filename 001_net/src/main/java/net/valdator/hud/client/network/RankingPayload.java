/*
 * Record carrying one JSON text string under the cubenethud:rankings id. CODEC encodes just that
 * string, so any parsing of the JSON happens outside this type.
 */
package net.valdator.hud.client.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record RankingPayload(String json) implements class_8710 {
    public static final class_8710.class_9154<RankingPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cubenethud", "rankings"));

    /**
     * field_48554 is used with no explicit length cap here.
     */
    public static final class_9139<class_9129, RankingPayload> CODEC =
            class_9139.method_56434(
                    class_9135.field_48554, RankingPayload::json,
                    RankingPayload::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
