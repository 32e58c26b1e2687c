/*
 * The tabs of the live guild screen. Each tab pairs a Russian display title with an icon name,
 * which is kept as a plain string.
 */
package net.valdator.hud.client.guild

internal enum class LiveTab(val title: String, val icon: String) {
    OVERVIEW("Обзор", "home"),
    MEMBERS("Состав", "users"),
    ROLES("Роли", "shield"),
    MISSIONS("Задания", "target"),
    DEVELOPMENT("Развитие", "sparkles"),
    CUSTOMIZATION("Оформление", "colors-swatch"),
    TREASURY("Казна", "wallet"),
    WARPS("Варпы", "map-pin"),
    ALLIANCES("Союзы", "hand"),
    SETTINGS("Управление", "settings-cog"),
}
