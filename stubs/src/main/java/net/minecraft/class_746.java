// Stand-in for the game's ClientPlayerEntity (intermediary class_746): the local player.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    /** A local player standing on the ground of the client's world (spawn at 0.5, 64, 0.5). */
    public class_746(GameProfile profile) {
        super(null, profile);
        setPos(0.5, 64, 0.5);
        tick();
    }
}
