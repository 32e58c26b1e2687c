/*
 * Bundles a hunt target with its party and PC entries and the current box position.
 */
package net.valdator.hud.client.hunts

data class Candidates(
    val tier: String, val index: Int, val take: Boolean, val hunt: HuntTarget,
    val party: List<Candidate>, val boxes: Int, val box: Int, val pc: List<Candidate>,
)
