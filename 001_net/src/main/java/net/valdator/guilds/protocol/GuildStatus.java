package net.valdator.guilds.protocol;

/** Lifecycle state of a guild. */
public enum GuildStatus {
    /**
     * Renaming a state breaks peers that send the old name.
     */
    ACTIVE,
    FROZEN,
    ARCHIVED
}
