// Stand-in for the game's MathHelper (intermediary class_3532).
package net.minecraft;

public final class class_3532 {
    private class_3532() {
    }

    public static float method_17821(float delta, float start, float end) {
        return start + delta * (end - start);
    }
}
