// Stand-in for the game's Overlay (intermediary class_8020): drawn over everything, over the screen.
package net.minecraft;

public abstract class class_8020 {
    public abstract void method_25394(class_332 context, int mouseX, int mouseY, float delta);
}
