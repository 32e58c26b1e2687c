package net.valdator.hud.client.plus

/** Состояние тикет-системы игрока: права, статистика, команда. */
class StHub(
    val name: String, val staff: Boolean, val inSystem: Boolean, val muted: Boolean,
    val open: Int, val taken: Int,
    val canView: Boolean, val canReply: Boolean, val canManage: Boolean, val canEvent: Boolean, val canTraining: Boolean, val canAdmin: Boolean,
    val stat: StStat?, val team: List<StTeamMember>,
    val pendingRatings: Int, val pendingEvents: Int,
    val activeEvent: Boolean, val canStats: Boolean, val canEventManage: Boolean,
    val canPoints: Boolean, val canPvp: Boolean
)
