/*
 * Lists the Royale menu tabs in declaration order, each pairing a displayed title with an icon
 * name.
 */
package net.valdator.hud.client.plus

/** Вкладки меню Royale. */
internal enum class RoyaleTab(val title: String, val icon: String) {
  OVERVIEW("Обзор", "trophy"),
  TEAM("Команда", "shield"),
  BANS("Бан-лист", "close"),
  RULES("Правила", "list-box"),
  MEMBERS("Участники", "users"),
  POINTS("Точки", "map-pin");
}
