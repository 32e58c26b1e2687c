/*
 * Record of two strings, kind and context, sent under the cubenethud:hud_event id. CODEC encodes
 * them one after the other.
 */
package net.valdator.hud.client.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record HudEventPayload(String kind, String context) implements class_8710 {
    public static final class_8710.class_9154<HudEventPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cubenethud", "hud_event"));

    /**
     * The order is kind, then context, on both write and read. Both use field_48554 with no
     * explicit length cap, unlike the capped fields in CosmeticsPayload and WikiPayload.
     */
    public static final class_9139<class_9129, HudEventPayload> CODEC =
            class_9139.method_56435(
                    class_9135.field_48554, HudEventPayload::kind,
                    class_9135.field_48554, HudEventPayload::context,
                    HudEventPayload::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
