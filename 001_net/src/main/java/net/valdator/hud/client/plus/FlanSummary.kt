/*
 * Claim summary whose corner coordinates are inclusive bounds.
 */
package net.valdator.hud.client.plus

class FlanSummary(
    val id: String, val name: String, val dim: String,
    val x1: Int, val z1: Int, val x2: Int, val z2: Int,
    val area: Int, val subs: Int, val members: Int,
    val admin: Boolean, val mine: Boolean,
) { val width get() = x2 - x1 + 1; val depth get() = z2 - z1 + 1 }
