// Stand-in for the vector library's Vec3 (kotgl, bundled with Cobblemon).
package dev.folomeev.kotgl.matrix.vectors;

/** An immutable 3-component float vector. */
public final class Vec3 {
    private final float x;
    private final float y;
    private final float z;

    Vec3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
