/*
 * Lists the ways a cosmetic is obtained; accept matches server status strings to these names after
 * upper-casing them.
 */
package net.valdator.hud.client.cosmetics

/**
 * Where a cosmetic comes from, as told by the server; [title] is its display label.
 */
enum class CosmeticSource(val title: String) {
    FREE("Доступно"),
    KUBITS("За кубиты"),
    POKEGEMS("За покегемы"),
    BATTLEPASS("Боевой пропуск"),
    QUESTS("Квесты"),
    SOON("Скоро");
}
