package net.valdator.hud.client.cosmetics.runtime.cosmetics.events

import kotlinx.serialization.Serializable

/** What the wearer does that an animation file's triggers can answer. */
@Serializable
enum class AnimationEventType {
    /** Once a game tick. */
    TICK,
    WALK_START,
    WALK_END,
    JUMP_START,
    JUMP_END,
    SNEAK_START,
    SNEAK_END,
    FLY_ON,
    FLY_OFF,
    FLY_MOVE_START,
    FLY_MOVE_END,
    SWING,
    ON_DAMAGE,
    /** An emote cosmetic starts playing. */
    EMOTE
}
