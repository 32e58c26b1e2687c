/*
 * Divider that shows text, encoded by FeaturedPageSerializer as a non-null divider string.
 */
package net.valdator.hud.client.cosmetics.runtime.mod.cosmetics.featured

data class TextDivider(val text: String) : BaseDivider()
