/*
 * Sets the game window's icon from three PNG resources bundled on the classpath. Each image is
 * decoded into RGBA pixels with STB and collected into one GLFW image array, which is then passed
 * to GLFW in a single call. A static flag limits this to one successful application per class
 * load. Any failure is logged rather than thrown, and every decoded pixel buffer is freed
 * afterwards.
 */
package net.valdator.hud.client.window;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1041;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWImage;
import org.lwjgl.stb.STBImage;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

public final class CubeWindowBranding {
    private static final String[] ICONS = {
            "/assets/cubenethud/icons/window/logo_16x16.png",
            "/assets/cubenethud/icons/window/logo_32x32.png",
            "/assets/cubenethud/icons/window/logo.png"
    };
    /**
     * Set only after GLFW accepts the icons, so a failed attempt can be retried on a later call;
     * synchronized guards it.
     */
    private static boolean applied;

    private CubeWindowBranding() {
    }

    public static synchronized void applyIcon(class_1041 window) {
        if (applied || window == null || window.method_4490() == 0L) {
            return;
        }
        List<ByteBuffer> decodedPixels = new ArrayList<>(ICONS.length);
        try (MemoryStack stack = MemoryStack.stackPush()) {
            GLFWImage.Buffer images = GLFWImage.malloc(ICONS.length, stack);
            for (int index = 0; index < ICONS.length; index++) {
                byte[] bytes = readResource(ICONS[index]);
                // STB decodes from a direct native buffer, so the bytes are copied off-heap and
                // freed right after decoding.
                ByteBuffer encoded = MemoryUtil.memAlloc(bytes.length);
                encoded.put(bytes).flip();

                IntBuffer width = stack.mallocInt(1);
                IntBuffer height = stack.mallocInt(1);
                IntBuffer channels = stack.mallocInt(1);
                ByteBuffer pixels;
                try {
                    // Requesting 4 channels makes STB return RGBA for every image, which is the
                    // pixel layout GLFW icons expect.
                    pixels = STBImage.stbi_load_from_memory(encoded, width, height, channels, 4);
                } finally {
                    MemoryUtil.memFree(encoded);
                }
                if (pixels == null) {
                    throw new IOException("Unable to decode " + ICONS[index] + ": " + STBImage.stbi_failure_reason());
                }

                // Recorded before any later icon can fail, so the finally block frees every buffer
                // decoded so far.
                decodedPixels.add(pixels);
                images.position(index).width(width.get(0)).height(height.get(0)).pixels(pixels);
            }
            // Writing each entry moved the position; GLFW takes the icon count from the remaining
            // entries, so rewind to include all three.
            images.position(0);
            GLFW.glfwSetWindowIcon(window.method_4490(), images);
            applied = true;
        } catch (Exception exception) {
            System.err.println("[ValdaTorHUD] Could not apply ValdaTor window icon: " + exception.getMessage());
        } finally {
            // GLFW copies the icon data during the call, so the pixels can be released here,
            // whether it succeeded or not.
            decodedPixels.forEach(STBImage::stbi_image_free);
        }
    }

    private static byte[] readResource(String path) throws IOException {
        try (InputStream input = CubeWindowBranding.class.getResourceAsStream(path)) {
            if (input == null) {
                throw new IOException("Missing resource " + path);
            }
            return input.readAllBytes();
        }
    }
}
