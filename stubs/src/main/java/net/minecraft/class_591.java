// Stand-in for the game's PlayerEntityModel (intermediary class_591): the biped parts plus the outer layers.
package net.minecraft;

public class class_591<T extends class_1309> extends class_572<T> {
    public final class_630 field_3483 = new class_630(0, 0, 0);
    public final class_630 field_3486 = new class_630(-5, 2, 0);
    public final class_630 field_3484 = new class_630(5, 2, 0);
    public final class_630 field_3479 = new class_630(-1.9F, 12, 0);
    public final class_630 field_3482 = new class_630(1.9F, 12, 0);
    private final boolean slim;

    public class_591(boolean slim) {
        this.slim = slim;
    }

    /** Poses the parts: head turned by yaw and pitch (degrees), arms and legs swinging with the walk. */
    public void method_17087(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw,
                             float headPitch) {
        field_3398.field_3675 = (float) Math.toRadians(headYaw);
        field_3398.field_3654 = (float) Math.toRadians(headPitch);
        float swing = (float) Math.cos(limbAngle * 0.6662F) * limbDistance;
        field_3401.field_3654 = swing;
        field_27433.field_3654 = -swing;
        field_3392.field_3654 = -1.4F * swing;
        field_3397.field_3654 = 1.4F * swing;
        field_3394.method_17138(field_3398);
        field_3483.method_17138(field_3391);
        field_3486.method_17138(field_3401);
        field_3484.method_17138(field_27433);
        field_3479.method_17138(field_3392);
        field_3482.method_17138(field_3397);
    }
}
