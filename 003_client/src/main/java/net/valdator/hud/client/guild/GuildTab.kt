/*
 * The guild screen's six tabs, each with a display title and icon name.
 */
package net.valdator.hud.client.guild

internal enum class GuildTab(val title: String, val icon: String) {
    OVERVIEW("Обзор", "circle"),
    MEMBERS("Участники", "users"),
    TREASURY("Казна", "wallet"),
    ACTIVITIES("Развитие", "zap"),
    DIPLOMACY("Дипломатия", "swords"),
    MANAGEMENT("Управление", "settings"),
}
