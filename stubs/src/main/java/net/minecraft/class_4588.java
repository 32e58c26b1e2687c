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

    /** Overlay (hurt tint); the host draws without it. */
    default class_4588 method_22922(int overlay) {
        return this;
    }

    /** Packed light; the host draws without lighting. */
    default class_4588 method_22916(int light) {
        return this;
    }

    /** Normal through the entry's normal matrix; the host draws without lighting. */
    default class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z) {
        return this;
    }
}
