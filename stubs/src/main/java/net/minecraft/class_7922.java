// Stand-in for the game's DefaultedRegistry (intermediary class_7922).
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Entries by id. The stand-in game has no fixed content list, so an entry is made for any valid id the first
 * time it is asked for (the host plays a game that has every item the server names).
 */
public class class_7922<T> {
    private final Map<class_2960, T> entries = new ConcurrentHashMap<>();
    private final Function<class_2960, T> factory;

    public class_7922(Function<class_2960, T> factory) {
        this.factory = factory;
    }

    public T method_10223(class_2960 id) {
        return entries.computeIfAbsent(id, factory);
    }
}
