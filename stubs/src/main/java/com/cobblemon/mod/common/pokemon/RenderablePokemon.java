// Stand-in for Cobblemon's RenderablePokemon (what is needed to draw a Pokemon model).
package com.cobblemon.mod.common.pokemon;

import java.util.Set;

import net.minecraft.class_1799;

/** A species with the aspects that pick its look (the held item is not drawn by the placeholder). */
public final class RenderablePokemon {
    private final Species species;
    private final Set<String> aspects;

    public RenderablePokemon(Species species, Set<String> aspects, class_1799 heldItem) {
        this.species = species;
        this.aspects = Set.copyOf(aspects);
    }

    public Species getSpecies() {
        return species;
    }

    public Set<String> getAspects() {
        return aspects;
    }
}
