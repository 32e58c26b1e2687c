// Stand-in for the game's InventoryScreen (intermediary class_490): the player's inventory and its entity preview.
package net.minecraft;

import org.joml.Quaternionf;
import standin.game.GameEntities;
import org.joml.Vector3f;

public class class_490 extends class_437 {
    private final class_1657 player;

    public class_490(class_1657 player) {
        super(class_2561.method_43470("Inventory"));
        this.player = player;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        int x = field_22789 / 2 - 88;
        int y = field_22790 / 2 - 83;
        context.method_25294(x, y, x + 176, y + 166, 0xFFC6C6C6);
        context.method_51439(field_22793, title, x + 8, y + 6, 0xFF404040, false);
        method_48472(context, x + 51, y + 75, 30, new Vector3f(), new Quaternionf().rotateZ((float) Math.PI), null, player);
    }

    /**
     * Draws an entity at (x, y) with a size: the host has no entity models, so it is a placeholder figure (head,
     * body, legs) with the entity's name above, whatever the rotations; a player's feature layers are drawn over it.
     */
    public static void method_48472(class_332 context, float x, float y, float size, Vector3f translation,
                                    Quaternionf rotation, Quaternionf cameraRotation, class_1309 entity) {
        int cx = Math.round(x);
        int cy = Math.round(y);
        int unit = Math.max(1, Math.round(size * 1.8F / 16));
        int top = cy - 8 * unit;
        context.method_25294(cx - 2 * unit, top, cx + 2 * unit, top + 4 * unit, 0xFFB98D6E);
        context.method_25294(cx - 2 * unit, top + 4 * unit, cx + 2 * unit, top + 10 * unit, 0xFF2E8FB8);
        context.method_25294(cx - 4 * unit, top + 4 * unit, cx - 2 * unit, top + 10 * unit, 0xFFB98D6E);
        context.method_25294(cx + 2 * unit, top + 4 * unit, cx + 4 * unit, top + 10 * unit, 0xFFB98D6E);
        context.method_25294(cx - 2 * unit, top + 10 * unit, cx + 2 * unit, top + 16 * unit, 0xFF3B3B8F);
        if (entity instanceof class_1657) {
            String name = ((class_1657) entity).method_7334().getName();
            context.method_25300(class_310.method_1551().field_1772, name, cx, top - 11, 0xFFFFFFFF);
        }
        if (entity instanceof class_742) {
            // The player's feature layers (what they emit is drawn over the figure).
            GameEntities.drawEntity(context, x, y, size, translation, rotation, (class_742) entity);
        }
    }
}
