// Stand-in for the game's StringVisitable (intermediary class_5348).
package net.minecraft;

public interface class_5348 {
    String getString();
}
