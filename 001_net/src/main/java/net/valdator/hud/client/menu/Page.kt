/*
 * Enumerates the four menu pages.
 */
package net.valdator.hud.client.menu

enum class Page { HOME, RATINGS, SETTINGS, RANDOM_TELEPORT }
