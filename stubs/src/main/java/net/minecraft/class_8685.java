// Stand-in for the game's SkinTextures (intermediary class_8685).
package net.minecraft;

public record class_8685(class_2960 comp_1626, class_8685.class_7920 comp_1629) {
    /** SkinTextures.Model. */
    public enum class_7920 {
        field_41122,
        WIDE
    }
}
