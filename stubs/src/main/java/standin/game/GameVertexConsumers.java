// Stand-in game client part: the vertex consumers entity rendering writes into; it keeps the quads, counts them by texture and can draw them flat.
package standin.game;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

/** One buffer per render layer; every four vertices make a quad (position, texture coordinates, colour). */
public final class GameVertexConsumers implements class_4597 {
    private final Map<class_1921, Buffer> buffers = new LinkedHashMap<>();

    @Override
    public class_4588 method_23500(class_1921 layer) {
        return buffers.computeIfAbsent(layer, Buffer::new);
    }

    public int quadCount() {
        return buffers.values().stream().mapToInt(b -> b.vertices.size() / 4).sum();
    }

    /** The quads drawn with this texture. */
    public int quadCount(class_2960 texture) {
        Buffer buffer = buffers.get(class_1921.method_23580(texture));
        return buffer == null ? 0 : buffer.vertices.size() / 4;
    }

    /** Draws the quads on the context (x and y are GUI pixels, a higher z is nearer), farthest first. */
    public void draw(class_332 context) {
        List<float[][]> quads = new ArrayList<>();
        List<class_2960> textures = new ArrayList<>();
        for (Buffer buffer : buffers.values()) {
            for (int i = 0; i + 3 < buffer.vertices.size(); i += 4) {
                quads.add(buffer.vertices.subList(i, i + 4).toArray(new float[0][]));
                textures.add(buffer.layer.texture());
            }
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < quads.size(); i++) {
            order.add(i);
        }
        order.sort(Comparator.comparingDouble(i -> depth(quads.get(i))));
        for (int i : order) {
            float[][] quad = quads.get(i);
            float[] positions = new float[8];
            float[] uvs = new float[8];
            int[] colors = new int[4];
            for (int v = 0; v < 4; v++) {
                positions[v * 2] = quad[v][0];
                positions[v * 2 + 1] = quad[v][1];
                uvs[v * 2] = quad[v][3];
                uvs[v * 2 + 1] = quad[v][4];
                colors[v] = (int) quad[v][5];
            }
            context.drawTexturedQuad(textures.get(i), positions, uvs, colors);
        }
    }

    private static double depth(float[][] quad) {
        return (quad[0][2] + quad[1][2] + quad[2][2] + quad[3][2]) / 4.0;
    }

    /** The vertices of one layer: x, y, z, u, v, ARGB colour. */
    private static final class Buffer implements class_4588 {
        private final class_1921 layer;
        private final List<float[]> vertices = new ArrayList<>();

        Buffer(class_1921 layer) {
            this.layer = layer;
        }

        private float[] last() {
            return vertices.get(vertices.size() - 1);
        }

        @Override
        public class_4588 vertex(float x, float y, float z) {
            vertices.add(new float[] {x, y, z, 0, 0, 0xFFFFFFFF});
            return this;
        }

        @Override
        public class_4588 method_22913(float u, float v) {
            last()[3] = u;
            last()[4] = v;
            return this;
        }

        @Override
        public class_4588 method_22915(float r, float g, float b, float a) {
            int argb = Math.round(a * 255) << 24 | Math.round(r * 255) << 16 | Math.round(g * 255) << 8 | Math.round(b * 255);
            last()[5] = argb;
            return this;
        }
    }
}
