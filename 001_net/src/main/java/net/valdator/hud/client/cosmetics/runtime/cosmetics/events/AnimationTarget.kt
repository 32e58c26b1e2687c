package net.valdator.hud.client.cosmetics.runtime.cosmetics.events

/** What a wearer's animations may move. */
enum class AnimationTarget {
    /** The cosmetics' own bones and the player's body parts. */
    ALL,
    /** Only the cosmetics' own bones. */
    SELF,
    /** Only the player's body parts. */
    PLAYER;

    companion object {
        fun movesSelf(targets: Set<AnimationTarget>) = ALL in targets || SELF in targets

        fun movesPlayer(targets: Set<AnimationTarget>) = ALL in targets || PLAYER in targets
    }
}
