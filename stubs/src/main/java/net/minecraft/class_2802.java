// Stand-in for the game's ChunkManager (intermediary class_2802): chunks within view distance of the player are loaded.
package net.minecraft;

public class class_2802 {
    private static final int VIEW_DISTANCE = 8;
    private final class_1937 world;

    public class_2802(class_1937 world) {
        this.world = world;
    }

    public boolean method_12123(int chunkX, int chunkZ) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null || player.method_37908() != world) {
            return false;
        }
        int px = (int) Math.floor(player.method_23317()) >> 4;
        int pz = (int) Math.floor(player.method_23321()) >> 4;
        return Math.abs(chunkX - px) <= VIEW_DISTANCE && Math.abs(chunkZ - pz) <= VIEW_DISTANCE;
    }
}
