// Stand-in for the game's CapeFeatureRenderer (intermediary class_972): the cape layer (the host draws no 3D).
package net.minecraft;

public class class_972 extends class_3887<class_742, class_591<class_742>> {
    public class_972(class_3883<class_742, class_591<class_742>> context) {
        super(context);
    }

    @Override
    public void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light, class_742 player,
                            float limbAngle, float limbDistance, float tickDelta, float animationProgress,
                            float headYaw, float headPitch) {
        method_4177(matrices, vertexConsumers, light, player, limbAngle, limbDistance, tickDelta, animationProgress,
                headYaw, headPitch);
    }

    /** Draws the cape (nothing: no 3D). */
    public void method_4177(class_4587 matrices, class_4597 vertexConsumers, int light, class_742 player,
                            float limbAngle, float limbDistance, float tickDelta, float animationProgress,
                            float headYaw, float headPitch) {
    }
}
