/*
 * Enumerates the guild permissions as plain constants, one per action, covering management, warps,
 * bank, economy, alliances, wars, perks, archiving, guild PC and warehouse transfers.
 */
package net.valdator.guilds.protocol;

public enum GuildPermission {
    MANAGE_APPLICATIONS,
    MANAGE_INVITES,
    MANAGE_MEMBERS,
    MANAGE_ROLES,
    MANAGE_SETTINGS,
    MANAGE_NOTICE,
    MANAGE_WARPS,
    USE_WARPS,
    DEPOSIT_BANK,
    WITHDRAW_BANK,
    MANAGE_ECONOMY,
    MANAGE_ALLIANCES,
    MANAGE_WARS,
    MANAGE_PERKS,
    ARCHIVE_GUILD,
    GUILD_PC_DEPOSIT,
    GUILD_PC_WITHDRAW,
    WAREHOUSE_DEPOSIT,
    WAREHOUSE_WITHDRAW
}
