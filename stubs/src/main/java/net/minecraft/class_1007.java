// Stand-in for the game's PlayerEntityRenderer (intermediary class_1007): the player model and its cape layer (no 3D drawing).
package net.minecraft;

public class class_1007 extends class_922<class_742, class_591<class_742>> {
    public class_1007(class_5617.class_5618 context, boolean slim) {
        super(context, new class_591<>(slim), 0.5F);
        method_4046(new class_972(this));
    }

    /** Shows every part of the model again (as the player's model options would), then renders. */
    @Override
    public void render(class_742 player, float tickDelta, class_4587 matrices, class_4597 consumers, int light) {
        class_591<class_742> model = getModel();
        for (class_630 part : new class_630[] {model.field_3398, model.field_3394, model.field_3391, model.field_3483,
                model.field_3401, model.field_3486, model.field_27433, model.field_3484, model.field_3392,
                model.field_3479, model.field_3397, model.field_3482}) {
            part.field_3665 = true;
        }
        super.render(player, tickDelta, matrices, consumers, light);
        method_4213(player, player.method_7334() == null ? null : class_2561.method_43470(player.method_7334().getName()),
                matrices, consumers, light, tickDelta);
    }

    public class_2960 method_4216(class_742 player) {
        return player.method_52814().comp_1626();
    }

    /** The name tag above the player, after the model (the host draws no 3D, so nothing is drawn). */
    protected void method_4213(class_742 player, class_2561 text, class_4587 matrices, class_4597 vertexConsumers,
                               int light, float tickDelta) {
    }
}
