// Stand-in for the game's Entity (intermediary class_1297): position, rotation, motion and state flags.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    private final UUID uuid;
    private class_1937 world;
    public double x;
    public double y;
    public double z;
    public double prevX;
    public double prevY;
    public double prevZ;
    private float yaw;
    private float pitch;
    private class_243 velocity = new class_243(0, 0, 0);
    private boolean onGround = true;
    private boolean sneaking;
    private boolean swimming;
    private boolean invisible;
    private boolean removed;
    public int field_6012;

    public class_1297(UUID uuid, class_1937 world) {
        this.uuid = uuid;
        this.world = world;
    }

    /** One game tick: remembers the last position and ages the entity. */
    public void tick() {
        prevX = x;
        prevY = y;
        prevZ = z;
        field_6012++;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public UUID method_5667() {
        return uuid;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    /** The world the entity was made in, else the client's current world (client-side entities live there). */
    public class_1937 method_37908() {
        // Falls back to the client's world when none was given, unlike the game, where an entity
        // returns only its own world.
        return world != null ? world : class_310.method_1551().field_1687;
    }

    public class_243 method_18798() {
        return velocity;
    }

    public class_243 method_30950(float delta) {
        return new class_243(prevX + (x - prevX) * delta, prevY + (y - prevY) * delta, prevZ + (z - prevZ) * delta);
    }

    public boolean method_5767() {
        return invisible;
    }

    public boolean method_5715() {
        return sneaking;
    }

    public boolean method_24828() {
        return onGround;
    }

    public boolean method_31481() {
        return removed;
    }

    public boolean method_5805() {
        return !removed;
    }

    /**
     * Always false here, so no entity rides anything, unlike the game.
     */
    public boolean method_5765() {
        return false;
    }

    public boolean method_5681() {
        return swimming;
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    /**
     * Fixed at 1.8 here; in the game the height comes from the entity type and pose, such as
     * sneaking.
     */
    public float method_17682() {
        return 1.8F;
    }
}
