// Stand-in for the game's Icons (intermediary class_8518): a type only.
package net.minecraft;

public enum class_8518 {
}
