/*
 * Record holding one string, the backend name, which CODEC writes and reads under the
 * cubenethud:backend_identity id.
 */
package net.valdator.hud.client.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Carries the name of the backend the server runs.
 */
public record BackendIdentityPayload(String backend) implements class_8710 {
    public static final class_8710.class_9154<BackendIdentityPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cubenethud", "backend_identity"));

    /**
     * method_56434 pairs one field codec with its getter and the record constructor, so the wire
     * form is just the single string encoded by field_48554.
     */
    public static final class_9139<class_9129, BackendIdentityPayload> CODEC =
            class_9139.method_56434(
                    class_9135.field_48554,
                    BackendIdentityPayload::backend,
                    BackendIdentityPayload::new
            );

    /**
     * Returns the static ID, so every instance reports the same payload type.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
