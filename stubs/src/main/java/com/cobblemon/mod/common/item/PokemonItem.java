// Stand-in for Cobblemon's PokemonItem (an item that shows a Pokemon).
package com.cobblemon.mod.common.item;

import java.util.Set;

import com.cobblemon.mod.common.pokemon.Species;

import net.minecraft.class_1799;
import net.minecraft.class_1792;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

/** The model item of one species; it is named after the species. */
public class PokemonItem extends class_1792 {
    private final Species species;

    private PokemonItem(Species species) {
        super(class_2960.method_60655("cobblemon", "pokemon_model"));
        this.species = species;
    }

    /** A stack of one model item of this species; the placeholder looks the same for every aspect. */
    public static class_1799 from(Species species, Set<String> aspects) {
        return new class_1799(new PokemonItem(species));
    }

    @Override
    public class_2561 method_7848() {
        return class_2561.method_43470(species.getName());
    }
}
