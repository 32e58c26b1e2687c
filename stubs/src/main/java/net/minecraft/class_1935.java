// Stand-in for the game's ItemConvertible (intermediary class_1935).
package net.minecraft;

public interface class_1935 {
    class_1792 asItem();
}
