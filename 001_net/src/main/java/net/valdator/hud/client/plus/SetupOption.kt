package net.valdator.hud.client.plus

/** Один вариант выбора с кулдауном. */
class SetupOption(val id: String, val name: String, val desc: String, val cooldown: Long)
