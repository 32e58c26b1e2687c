/*
 * Record pairing an action string with a JSON text string under the cubenethud:wiki id, each with
 * its own length cap in CODEC.
 */
package net.valdator.hud.client.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record WikiPayload(String action, String json) implements class_8710 {
    public static final class_8710.class_9154<WikiPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cubenethud", "wiki"));

    /**
     * Action is limited to 32 characters and json to 256 × 1024 = 262,144. They are written and
     * read in that order.
     */
    public static final class_9139<class_9129, WikiPayload> CODEC =
            class_9139.method_56435(
                    class_9135.method_56364(32), WikiPayload::action,
                    class_9135.method_56364(256 * 1024), WikiPayload::json,
                    WikiPayload::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
