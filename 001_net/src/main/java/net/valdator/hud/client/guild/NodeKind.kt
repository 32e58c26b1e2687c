/*
 * The three kinds a development node can be, as DevNode.kind.
 */
package net.valdator.hud.client.guild

internal enum class NodeKind { PERK, OFFER, FURNACE }
