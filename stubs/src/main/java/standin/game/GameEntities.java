// Stand-in game client part: the entity pass; players go through the player renderer (one per arm shape), which poses the model and runs its feature layers.
package standin.game;

import net.minecraft.class_1007;
import net.minecraft.class_243;
import net.minecraft.class_332;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_5617;
import net.minecraft.class_742;
import net.minecraft.class_8685;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** The world pass renders the local player; the inventory-style preview draws a player flat on the screen. */
public final class GameEntities {
    private static final int FULL_BRIGHT = 0xF000F0;
    private static class_1007 wide;
    private static class_1007 slim;
    private static GameVertexConsumers lastWorld = new GameVertexConsumers();

    private GameEntities() {
    }

    /** The player renderer for the player's arm shape (made on first use, when the mod's mixins are in place). */
    public static class_1007 renderer(class_742 player) {
        if (player.method_52814().comp_1629() == class_8685.class_7920.field_41122) {
            if (slim == null) {
                slim = new class_1007(new class_5617.class_5618(), true);
            }
            return slim;
        }
        if (wide == null) {
            wide = new class_1007(new class_5617.class_5618(), false);
        }
        return wide;
    }

    /**
     * Renders the player where it stands relative to the camera into fresh consumers, which the rest of the world
     * pass goes on with. The world is a flat backdrop, so the quads are kept (see {@link #lastWorld()}) but not drawn.
     */
    public static GameVertexConsumers renderWorld(class_742 player, class_4184 camera, class_4587 matrices, float tickDelta) {
        GameVertexConsumers consumers = new GameVertexConsumers();
        class_243 pos = player.method_30950(tickDelta);
        class_243 cam = camera.method_19326();
        matrices.method_22903();
        matrices.method_22904(pos.field_1352 - cam.field_1352, pos.field_1351 - cam.field_1351,
                pos.field_1350 - cam.field_1350);
        renderer(player).render(player, tickDelta, matrices, consumers, FULL_BRIGHT);
        matrices.method_22909();
        lastWorld = consumers;
        return consumers;
    }

    /** What the last world pass emitted (the player, then what the world render events added). */
    public static GameVertexConsumers lastWorld() {
        return lastWorld;
    }

    /** Draws the player at (x, y) in GUI pixels, size pixels a block, turned by rotation, as the inventory does. */
    public static void drawEntity(class_332 context, float x, float y, float size, Vector3f translation,
                                  Quaternionf rotation, class_742 player) {
        class_4587 matrices = new class_4587();
        matrices.method_46416(x, y, 50);
        matrices.method_22905(size, size, -size);
        matrices.method_46416(translation.x, translation.y, translation.z);
        matrices.method_22907(rotation);
        GameVertexConsumers consumers = new GameVertexConsumers();
        renderer(player).render(player, 1.0F, matrices, consumers, FULL_BRIGHT);
        consumers.draw(context);
    }
}
