/*
 * Pairs a kind with a name; as a data class, equality compares both.
 */
package net.valdator.hud.client.wiki

internal data class WikiInfoTarget(val kind: String, val name: String)
