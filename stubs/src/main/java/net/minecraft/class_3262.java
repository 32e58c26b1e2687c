// Stand-in for the game's ResourcePack (intermediary class_3262): a type only.
package net.minecraft;

public interface class_3262 {
}
