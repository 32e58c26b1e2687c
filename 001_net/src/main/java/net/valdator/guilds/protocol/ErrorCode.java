package net.valdator.guilds.protocol;

/** Error codes of the guild protocol. */
public enum ErrorCode {
    /**
     * Values are presumably matched by name on the wire, so renaming or removing one breaks
     * decoding on the other side.
     */
    CLIENT_REQUIRED,
    INCOMPATIBLE_PROTOCOL,
    INVALID_REQUEST,
    NOT_FOUND,
    NOT_IN_GUILD,
    ALREADY_IN_GUILD,
    FORBIDDEN,
    CONFLICT,
    LIMIT_REACHED,
    INSUFFICIENT_FUNDS,
    INTERNAL_ERROR
}
