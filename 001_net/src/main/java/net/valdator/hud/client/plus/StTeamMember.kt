package net.valdator.hud.client.plus

/** Участник команды. */
class StTeamMember(val name: String, val state: String, val last: Long)
