// Stand-in for the game's EntityRendererFactory (intermediary class_5617).
package net.minecraft;

public interface class_5617 {
    /** EntityRendererFactory.Context: what renderers are made with (a type only here). */
    final class class_5618 {
    }
}
