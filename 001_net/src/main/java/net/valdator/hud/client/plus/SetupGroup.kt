package net.valdator.hud.client.plus

/** Категория выбора. */
class SetupGroup(val id: String, val title: String, val options: List<SetupOption>)
