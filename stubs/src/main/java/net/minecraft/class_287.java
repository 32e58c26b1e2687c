// Stand-in for the game's BufferBuilder (intermediary class_287): collects vertices (the host draws no 3D).
package net.minecraft;

/**
 * Unlike the game's builder, which stores vertex data, this stub only counts vertices.
 */
public class class_287 implements class_4588 {
    private final class_293.class_5596 drawMode;
    private final class_293 format;
    private int vertexCount;

    public class_287(class_293.class_5596 drawMode, class_293 format) {
        this.drawMode = drawMode;
        this.format = format;
    }

    @Override
    public class_4588 vertex(float x, float y, float z) {
        vertexCount++;
        return this;
    }

    @Override
    public class_4588 method_22913(float u, float v) {
        return this;
    }

    @Override
    public class_4588 method_22915(float r, float g, float b, float a) {
        return this;
    }

    public class_9801 method_60800() {
        return new class_9801(drawMode, format, vertexCount);
    }
}
