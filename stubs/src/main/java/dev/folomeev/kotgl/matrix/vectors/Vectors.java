// Stand-in for the vector library's Vectors factory (kotgl, bundled with Cobblemon).
package dev.folomeev.kotgl.matrix.vectors;

/** Makes vectors. */
public final class Vectors {
    private static final Vec3 UNIT_Y = new Vec3(0f, 1f, 0f);

    private Vectors() {
    }

    public static Vec3 vec3(float x, float y, float z) {
        return new Vec3(x, y, z);
    }

    public static Vec3 vecUnitY() {
        return UNIT_Y;
    }
}
