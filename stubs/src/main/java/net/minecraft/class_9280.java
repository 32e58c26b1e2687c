// Stand-in for the game's CustomModelDataComponent (intermediary class_9280).
package net.minecraft;

public record class_9280(int value) {
}
