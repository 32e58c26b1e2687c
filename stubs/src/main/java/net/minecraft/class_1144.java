// Stand-in for the game's SoundManager (intermediary class_1144): the host has no sound, so playing does nothing.
package net.minecraft;

public class class_1144 {
    public void method_4873(class_1113 sound) {
    }
}
