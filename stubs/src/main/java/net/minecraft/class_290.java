// Stand-in for the game's VertexFormats (intermediary class_290).
package net.minecraft;

public final class class_290 {
    public static final class_293 field_1576 = new class_293("position_color");
    public static final class_293 field_1575 = new class_293("position_texture_color");

    private class_290() {
    }
}
