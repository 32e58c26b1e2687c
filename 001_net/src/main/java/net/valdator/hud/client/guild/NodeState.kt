/*
 * The four node states, declared in order from OPENED to LOCKED.
 */
package net.valdator.hud.client.guild

internal enum class NodeState { OPENED, ACTIVE, AVAILABLE, LOCKED }
