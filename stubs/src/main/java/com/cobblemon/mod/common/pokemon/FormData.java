// Stand-in for Cobblemon's FormData (a species form).
package com.cobblemon.mod.common.pokemon;

import java.util.List;

/** A form of a species: its showdown id and the aspects that select it. */
public final class FormData {
    private final String showdownId;
    private final List<String> aspects;

    public FormData(String showdownId, List<String> aspects) {
        this.showdownId = showdownId;
        this.aspects = List.copyOf(aspects);
    }

    public String showdownId() {
        return showdownId;
    }

    public List<String> getAspects() {
        return aspects;
    }
}
