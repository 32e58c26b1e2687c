// Stand-in for Cobblemon's Species.
package com.cobblemon.mod.common.pokemon;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_2960;

/** A Pokemon species: display name, id and its extra forms. */
public final class Species {
    private final String name;
    private final class_2960 resourceIdentifier;
    private final List<FormData> forms;

    public Species(String name, List<FormData> forms) {
        this.name = name;
        this.resourceIdentifier = class_2960.method_60655("cobblemon", showdownId(name));
        this.forms = List.copyOf(forms);
    }

    /** The name lowercased with everything but letters and digits dropped, e.g. "Mr. Mime" to "mrmime". */
    static String showdownId(String name) {
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    public String getName() {
        return name;
    }

    public String showdownId() {
        return resourceIdentifier.method_12832();
    }

    public class_2960 getResourceIdentifier() {
        return resourceIdentifier;
    }

    public List<FormData> getForms() {
        return forms;
    }

    @Override
    public String toString() {
        return name;
    }
}
