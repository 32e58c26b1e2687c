/*
 * Maps each sound name to its category and its list of sound entries. A file without
 * sound_definitions decodes to an empty map.
 */
package net.valdator.hud.client.cosmetics.runtime.model.file

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.valdator.hud.client.cosmetics.runtime.model.SoundCategory

/** Sound definitions by name, as animations' sound effects name them. */
@Serializable
data class SoundDefinitionsFile(
    @SerialName("sound_definitions") val definitions: Map<String, Definition> = emptyMap()
) {
    /**
     * Without a category a definition counts as PLAYER; without sounds it lists none.
     */
    @Serializable
    data class Definition(
        val category: SoundCategory = SoundCategory.PLAYER,
        val sounds: List<String> = emptyList()
    )
}
