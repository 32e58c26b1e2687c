// Stand-in for the game's FluidState (intermediary class_3610). The flat world has no fluids.
package net.minecraft;

public class class_3610 {
    public static final class_3610 EMPTY = new class_3610();

    public boolean method_15769() {
        return this == EMPTY;
    }
}
