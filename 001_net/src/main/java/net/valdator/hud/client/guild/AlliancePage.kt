/*
 * Lists the four alliance pages: home, active, requests and search.
 */
package net.valdator.hud.client.guild

internal enum class AlliancePage {
  HOME,
  ACTIVE,
  REQUESTS,
  SEARCH,
}
