// Stand-in for the game's BufferRenderer (intermediary class_286): accepts built buffers and draws nothing (the host draws no 3D).
package net.minecraft;

public final class class_286 {
    private class_286() {
    }

    public static void method_43433(class_9801 buffer) {
    }
}
