package net.valdator.guilds.protocol;

import com.google.gson.JsonObject;

/** Common wire frame used by client-to-server requests and server-to-client responses or events. */
public record WireEnvelope(int protocolVersion, String requestId, String action, long expectedRevision, JsonObject payload) {
    public WireEnvelope {
        // Nulls become empty values, so callers can use requestId, action and payload without null
        // checks.
        requestId = requestId == null ? "" : requestId;
        action = action == null ? "" : action;
        payload = payload == null ? new JsonObject() : payload;
    }

    /** Creates a client request envelope for {@link Protocol#VERSION}. */
    public static WireEnvelope request(String requestId, String action, long expectedRevision, JsonObject payload) {
        // Always stamps the local VERSION; a peer compares it against its own.
        return new WireEnvelope(Protocol.VERSION, requestId, action, expectedRevision, payload);
    }
}
