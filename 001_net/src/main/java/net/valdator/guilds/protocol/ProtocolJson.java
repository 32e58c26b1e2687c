package net.valdator.guilds.protocol;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;

/** Bounded JSON codec for {@link WireEnvelope}. */
public final class ProtocolJson {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private ProtocolJson() {}

    /** Encodes an envelope into at most {@link Protocol#MAX_PACKET_BYTES} bytes. */
    public static byte[] encode(WireEnvelope envelope) {
        // The limit applies to UTF-8 bytes, not chars; a character outside ASCII takes 2 to 4
        // bytes.
        byte[] bytes = GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        // Rejects oversize packets before sending, so the peer never has to drop them.
        if (bytes.length > Protocol.MAX_PACKET_BYTES) throw new IllegalArgumentException("Guild packet is too large: " + bytes.length);
        return bytes;
    }

    /** Decodes a bounded packet without interpreting its payload semantics. */
    public static WireEnvelope decode(byte[] bytes) {
        // Checks the size before parsing, so a packet of more than 1,048,576 bytes is never
        // decoded.
        if (bytes == null || bytes.length == 0 || bytes.length > Protocol.MAX_PACKET_BYTES) {
            throw new IllegalArgumentException("Invalid guild packet size");
        }
        // Malformed JSON makes Gson throw its own exception, not IllegalArgumentException.
        WireEnvelope envelope = GSON.fromJson(new String(bytes, StandardCharsets.UTF_8), WireEnvelope.class);
        // The record constructor turns a null action into "", so a missing action is caught here
        // by isBlank.
        if (envelope == null || envelope.action().isBlank()) throw new IllegalArgumentException("Invalid guild packet");
        return envelope;
    }
}
