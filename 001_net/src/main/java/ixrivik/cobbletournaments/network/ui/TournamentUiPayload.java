/*
 * Carries an opaque byte array on a single channel: TYPE names the channel, CODEC moves the bytes
 * between the record and the network buffer, and method_56479 returns TYPE for each instance.
 * claimTypeRegistration returns true only to its first caller in this classloader, so a caller
 * that gets false knows the types were already claimed.
 */
package ixrivik.cobbletournaments.network.ui;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Byte-array payload for the CobbleTournaments UI channel. */
public record TournamentUiPayload(byte[] data) implements class_8710 {
    /**
     * Starts false and is never reset, so the claim can succeed only once per loaded class.
     */
    private static final AtomicBoolean TYPES_REGISTERED = new AtomicBoolean();

    /** Marks the shared packet types as installed for this classloader. */
    public static boolean claimTypeRegistration() {
        // Atomic swap: if threads race, exactly one sees false and gets true.
        return TYPES_REGISTERED.compareAndSet(false, true);
    }

    /**
     * Channel id cobbleturiki:ui.
     */
    public static final class_8710.class_9154<TournamentUiPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("cobbleturiki", "ui"));
    /**
     * Writes data as a byte array and rebuilds the record from it.
     */
    public static final class_9139<class_9129, TournamentUiPayload> CODEC =
            class_9139.method_56434(class_9135.field_48987, TournamentUiPayload::data, TournamentUiPayload::new);

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
