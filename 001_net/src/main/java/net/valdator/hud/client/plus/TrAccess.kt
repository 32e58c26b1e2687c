/*
 * Immutable set of access flags with command and backend strings; online defaults to false when
 * omitted.
 */
package net.valdator.hud.client.plus

class TrAccess(
    val open: Boolean,
    val allowed: Boolean,
    val admin: Boolean,
    val command: String,
    val backend: String,
    val online: Boolean = false,
)
