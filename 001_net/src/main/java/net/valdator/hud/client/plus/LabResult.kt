/*
 * Holds the outcome of one lab run. Its id comes from LabClientState's shared counter.
 */
package net.valdator.hud.client.plus

class LabResult(
    val id: Int,
    val lab: String,
    val success: Boolean,
    val species: String,
    val preview: String,
    val level: Int,
    val shiny: Boolean,
    val chance: Int,
    val catalyst: Boolean,
    val boosters: Int,
    val maxBoosters: Int,
    val delivered: Boolean,
    val delivery: String
)
