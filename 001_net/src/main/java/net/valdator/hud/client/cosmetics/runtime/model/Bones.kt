/*
 * Wraps a bone list as a List and indexes it by box name and by part; construction throws unless a
 * bone named __internal_root__ exists.
 */
package net.valdator.hud.client.cosmetics.runtime.model

class Bones(bones: List<Bone>) : List<Bone> by bones {
    val byId: List<Bone> get() = this
    /**
     * If two bones share a box name, the later one wins.
     */
    val byName: Map<String, Bone> = bones.associateBy { it.boxName }

    // Every bone set must contain the internal root bone
    val root: Bone = byName.getValue("__internal_root__")

    /**
     * Bones with a null part are left out.
     */
    val byPart: Map<EnumPart, Bone> = bones.mapNotNull { bone -> bone.part?.let { it to bone } }.toMap()

    operator fun get(name: String): Bone? = byName[name]
    operator fun contains(name: String): Boolean = byName.containsKey(name)

    constructor() : this(
        listOf(
            Bone(0, "__internal_root__")
        )
    )
}
