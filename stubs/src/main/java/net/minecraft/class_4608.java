// Stand-in for the game's OverlayTexture (intermediary class_4608): the packed overlay value of an undamaged entity.
package net.minecraft;

public final class class_4608 {
    /** No hurt tint, no white flash. */
    public static final int field_21444 = 10 << 16;

    private class_4608() {
    }
}
