// Stand-in for the game's BlockState (intermediary class_2680): air or a full solid block.
package net.minecraft;

public class class_2680 {
    public static final class_2680 AIR = new class_2680(new class_2248(class_2960.method_60655("minecraft", "air")), false);
    public static final class_2680 STONE = new class_2680(new class_2248(class_2960.method_60655("minecraft", "stone")), true);

    private final class_2248 block;
    private final boolean solid;

    public class_2680(class_2248 block, boolean solid) {
        this.block = block;
        this.solid = solid;
    }

    public boolean method_26215() {
        return !solid;
    }

    public boolean method_26164(class_6862<class_2248> tag) {
        return tag.contains(block);
    }

    public class_265 method_26220(class_1922 world, class_2338 pos) {
        return solid ? class_265.FULL_CUBE : class_265.EMPTY;
    }

    /**
     * Always the empty fluid; the game's BlockState gives its block's own fluid state.
     */
    public class_3610 method_26227() {
        return class_3610.EMPTY;
    }
}
