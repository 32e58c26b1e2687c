// Stand-in for Cobblemon's PokemonSpecies registry (a small built-in species list).
package com.cobblemon.mod.common.api.pokemon

import com.cobblemon.mod.common.pokemon.FormData
import com.cobblemon.mod.common.pokemon.Species
import net.minecraft.class_2960

/** The species the stand-in knows, by id ("cobblemon:<showdown id>"). */
object PokemonSpecies {
    /**
     * Only these twelve species exist here, each with at most two forms, while Cobblemon's
     * registry holds every species loaded from its data.
     */
    private val species: List<Species> = listOf(
        Species("Bulbasaur", emptyList()),
        Species("Charmander", emptyList()),
        Species("Squirtle", emptyList()),
        Species("Pikachu", emptyList()),
        Species("Vulpix", listOf(FormData("vulpixalola", listOf("alolan")))),
        Species("Eevee", emptyList()),
        Species("Snorlax", emptyList()),
        Species("Lucario", emptyList()),
        Species("Garchomp", emptyList()),
        Species("Greninja", emptyList()),
        Species("Floette", listOf(FormData("floetteeternal", listOf("flower-eternal")))),
        Species("Maushold", listOf(
            FormData("mausholdfour", listOf("maushold-family-four")),
            FormData("mausholdthree", listOf("maushold-family-three"))
        ))
    )
    private val byId: Map<class_2960, Species> = species.associateBy { it.resourceIdentifier }

    fun getByIdentifier(identifier: class_2960): Species? = byId[identifier]

    fun getSpecies(): Collection<Species> = species
}
