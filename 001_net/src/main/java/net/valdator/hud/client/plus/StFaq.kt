package net.valdator.hud.client.plus

/** FAQ модератора. */
class StFaq(val id: Int, val title: String, val body: String, val author: String,
                    val helpful: Int, val unhelpful: Int, val canRemove: Boolean)
