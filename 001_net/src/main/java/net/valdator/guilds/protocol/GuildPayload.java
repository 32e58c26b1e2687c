/*
 * Carries opaque guild bytes on the channel that Protocol names: TYPE holds that id, CODEC moves
 * the byte array between the record and the network buffer, and method_56479 returns TYPE for each
 * instance. claimTypeRegistration returns true only to its first caller in this classloader, so a
 * caller that gets false knows registration was already claimed.
 */
package net.valdator.guilds.protocol;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Byte-array plugin-message payload for ValdaTor guild requests/responses/events. */
public record GuildPayload(byte[] data) implements class_8710 {
    /**
     * Starts false and is never reset, so the claim succeeds once.
     */
    private static final AtomicBoolean TYPES_REGISTERED = new AtomicBoolean();

    /** Marks the shared packet types as installed for this classloader. */
    public static boolean claimTypeRegistration() {
        // Atomic swap: under a race, exactly one caller gets true.
        return TYPES_REGISTERED.compareAndSet(false, true);
    }

    /**
     * Resolves to valdator:guilds_v2 from Protocol's constants.
     */
    public static final class_8710.class_9154<GuildPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655(Protocol.CHANNEL_NAMESPACE, Protocol.CHANNEL_PATH));
    /**
     * Writes data as a byte array and rebuilds the record from it.
     */
    public static final class_9139<class_9129, GuildPayload> CODEC =
            class_9139.method_56434(class_9135.field_48987, GuildPayload::data, GuildPayload::new);

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
