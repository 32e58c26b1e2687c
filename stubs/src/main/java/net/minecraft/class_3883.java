// Stand-in for the game's FeatureRendererContext (intermediary class_3883).
package net.minecraft;

public interface class_3883<T extends class_1297, M extends class_583<T>> {
    M getModel();
}
