// Stand-in for the game's PlayerInventory (intermediary class_1661): the hotbar slot.
package net.minecraft;

public class class_1661 {
    public int field_7545;

    /** Moves the selected hotbar slot one step against the scroll direction, wrapping over 9 slots. */
    public void method_7373(double scroll) {
        int step = (int) Math.signum(scroll);
        field_7545 = Math.floorMod(field_7545 - step, 9);
    }
}
