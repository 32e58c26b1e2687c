package net.valdator.hud.client.plus

/** State of a running lab animation: which lab, its length in ticks, the chance and its start time. */
class LabAnim(
    val lab: String,
    val ticks: Int,
    val chance: Int,
    val startedAt: Long
)
