// Stand-in for the game's LivingEntity (intermediary class_1309).
package net.minecraft;

import java.util.UUID;

public class class_1309 extends class_1297 {
    public float field_6283;
    public float field_6220;
    public float field_6241;
    public float field_6259;
    public boolean field_6252;
    public int field_6235;

    public class_1309(UUID uuid, class_1937 world) {
        super(uuid, world);
    }

    @Override
    public void tick() {
        super.tick();
        field_6220 = field_6283;
        field_6259 = field_6241;
        if (field_6235 > 0) {
            field_6235--;
        }
    }

    /**
     * Always empty here, and item use and elytra flight are always false, unlike the game, where
     * they follow the entity's state.
     */
    public class_1799 method_6079() {
        return class_1799.field_8037;
    }

    public boolean method_6115() {
        return false;
    }

    public boolean method_6128() {
        return false;
    }
}
