// Stand-in for the game's World (intermediary class_1937): a flat world, stone below y=64 and air above.
package net.minecraft;

public class class_1937 implements class_1922 {
    private final class_5321<class_1937> key;
    private final class_2802 chunkManager = new class_2802(this);

    public class_1937(class_5321<class_1937> key) {
        this.key = key;
    }

    public class_5321<class_1937> method_27983() {
        return key;
    }

    public class_2802 method_8398() {
        return chunkManager;
    }

    public int method_31607() {
        return -64;
    }

    public int method_31600() {
        return 320;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return pos.getY() < 64 && pos.getY() >= method_31607() ? class_2680.STONE : class_2680.AIR;
    }
}
