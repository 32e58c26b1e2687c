// Stand-in for the game's Camera (intermediary class_4184): at the focused entity's eyes, looking its way.
package net.minecraft;

import org.joml.Quaternionf;

public class class_4184 {
    private class_1297 focused;
    private class_243 pos = new class_243(0, 0, 0);
    private final Quaternionf rotation = new Quaternionf();

    /** Places the camera at the entity's eye height, turned by its yaw and pitch. */
    public void update(class_1297 entity, float tickDelta) {
        focused = entity;
        class_243 p = entity.method_30950(tickDelta);
        pos = new class_243(p.field_1352, p.field_1351 + entity.method_17682() * 0.9, p.field_1350);
        rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(entity.method_36454()),
                -(float) Math.toRadians(entity.method_36455()), 0);
    }

    public class_243 method_19326() {
        return pos;
    }

    public Quaternionf method_23767() {
        return rotation;
    }

    public class_1297 method_19331() {
        return focused;
    }
}
