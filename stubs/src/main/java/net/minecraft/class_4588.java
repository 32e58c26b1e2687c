// Stand-in for the game's VertexConsumer (intermediary class_4588).
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface class_4588 {
    class_4588 vertex(float x, float y, float z);

    class_4588 method_22913(float u, float v);

    class_4588 method_22915(float r, float g, float b, float a);

    default class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        Vector3f v = matrix.transformPosition(x, y, z, new Vector3f());
        return vertex(v.x(), v.y(), v.z());
    }
}
