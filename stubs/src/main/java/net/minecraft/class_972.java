// Stand-in for the game's CapeFeatureRenderer (intermediary class_972): the cape layer (the host draws no 3D).
package net.minecraft;

import org.joml.Matrix4f;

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

    /** The cape's texture (the host's players all wear the same plain cape). */
    public static final class_2960 CAPE = class_2960.method_60655("standin", "textures/cape.png");

    /** Draws the cape: one 10x16 pixel plate hanging behind the back. */
    public void method_4177(class_4587 matrices, class_4597 vertexConsumers, int light, class_742 player,
                            float limbAngle, float limbDistance, float tickDelta, float animationProgress,
                            float headYaw, float headPitch) {
        class_4588 buffer = vertexConsumers.method_23500(class_1921.method_23580(CAPE));
        Matrix4f m = matrices.method_23760().method_23761();
        float[][] corners = {{-5, 0}, {-5, 16}, {5, 16}, {5, 0}};
        float[][] uvs = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        for (int i = 0; i < 4; i++) {
            buffer.method_22918(m, corners[i][0] / 16F, corners[i][1] / 16F, 2.5F / 16F)
                    .method_22915(1, 1, 1, 1).method_22913(uvs[i][0], uvs[i][1]);
        }
    }
}
