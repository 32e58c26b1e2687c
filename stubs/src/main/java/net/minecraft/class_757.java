// Stand-in for the game's GameRenderer (intermediary class_757): its shader programs.
package net.minecraft;

public class class_757 {
    private static final class_5944 POSITION_COLOR = new class_5944("position_color");
    private static final class_5944 POSITION_TEX_COLOR = new class_5944("position_tex_color");

    public static class_5944 method_34540() {
        return POSITION_COLOR;
    }

    public static class_5944 method_34543() {
        return POSITION_TEX_COLOR;
    }
}
