package net.valdator.hud.client.cosmetics.runtime.model

/** The player's body parts; a model bone named after one follows that part. */
enum class EnumPart(vararg val boneNames: String) {
    HEAD("head"),
    BODY("body"),
    RIGHT_ARM("right_arm", "rightarm"),
    LEFT_ARM("left_arm", "leftarm"),
    RIGHT_LEG("right_leg", "rightleg"),
    LEFT_LEG("left_leg", "leftleg");

    companion object {
        /** The part a bone name stands for (case-insensitive), or null. */
        fun fromBoneName(name: String): EnumPart? {
            val lower = name.lowercase()
            return entries.firstOrNull { lower in it.boneNames }
        }
    }
}
