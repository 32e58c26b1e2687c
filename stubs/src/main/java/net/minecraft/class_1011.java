// Stand-in for the game's NativeImage (intermediary class_1011): pixels as ABGR ints (red in the low byte).
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import org.lwjgl.stb.STBImage;
import org.lwjgl.system.MemoryUtil;

public class class_1011 implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;
    private int version;

    public class_1011(int width, int height, boolean useStb) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** Reads a PNG (or another format STB reads) into RGBA pixels. */
    public static class_1011 method_4309(InputStream stream) throws IOException {
        byte[] bytes = stream.readAllBytes();
        ByteBuffer encoded = MemoryUtil.memAlloc(bytes.length);
        try {
            encoded.put(bytes).flip();
            int[] w = new int[1];
            int[] h = new int[1];
            int[] channels = new int[1];
            ByteBuffer data = STBImage.stbi_load_from_memory(encoded, w, h, channels, 4);
            if (data == null) {
                throw new IOException("Could not load image: " + STBImage.stbi_failure_reason());
            }
            try {
                class_1011 image = new class_1011(w[0], h[0], true);
                data.order(java.nio.ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(image.pixels);
                return image;
            } finally {
                STBImage.stbi_image_free(data);
            }
        } finally {
            MemoryUtil.memFree(encoded);
        }
    }

    public int method_4307() {
        return width;
    }

    public int method_4323() {
        return height;
    }

    public int method_4315(int x, int y) {
        check(x, y);
        return pixels[y * width + x];
    }

    public void method_4305(int x, int y, int abgr) {
        check(x, y);
        pixels[y * width + x] = abgr;
        version++;
    }

    /** Copies the other image's pixels (both must be the same size). */
    public void method_4317(class_1011 other) {
        if (other.width != width || other.height != height) {
            throw new IllegalArgumentException("Image sizes differ");
        }
        System.arraycopy(other.pixels, 0, pixels, 0, pixels.length);
        version++;
    }

    private void check(int x, int y) {
        if (pixels == null) {
            throw new IllegalStateException("Image is not allocated.");
        }
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image " + width + "x" + height);
        }
    }

    /** Counts changes, so a texture knows when to take the pixels again. */
    public int version() {
        return version;
    }

    /** The pixels as RGBA bytes (the ABGR ints in little-endian order), or null once closed. */
    public byte[] rgbaBytes() {
        if (pixels == null) {
            return null;
        }
        ByteBuffer buf = ByteBuffer.allocate(pixels.length * 4).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        buf.asIntBuffer().put(pixels);
        return buf.array();
    }

    @Override
    public void close() {
        pixels = null;
    }
}
