package net.valdator.guilds.protocol;

/** Guild join behavior. */
public enum JoinPolicy {
    /**
     * Renaming a policy breaks peers that send the old name.
     */
    OPEN,
    APPLICATION,
    INVITE_ONLY
}
