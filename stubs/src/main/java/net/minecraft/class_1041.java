// Stand-in for the game's Window (intermediary class_1041): a GLFW window with an OpenGL 3.2 core context, GUI scale 2.
package net.minecraft;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.opengl.GL;

public class class_1041 {
    /**
     * The GUI scale is fixed at 2 here; in the game the scale factor follows the GUI scale option
     * and the window size.
     */
    private static final int SCALE = 2;

    private final long handle;
    private int width;
    private int height;
    private int framebufferWidth;
    private int framebufferHeight;
    private Runnable resizeListener = () -> { };

    /** Opens the window (1280x720 by default); headless: no window, the same sizes are reported. */
    public class_1041(boolean headless, int width, int height) {
        this.width = width;
        this.height = height;
        this.framebufferWidth = width;
        this.framebufferHeight = height;
        if (headless) {
            handle = 0L;
            return;
        }
        GLFWErrorCallback.createPrint(System.err).set();
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW could not start (is there a display?)");
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_OPENGL_API);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 2);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        GLFW.glfwWindowHint(GLFW.GLFW_STENCIL_BITS, 8);
        GLFW.glfwWindowHint(GLFW.GLFW_DEPTH_BITS, 24);
        handle = GLFW.glfwCreateWindow(width, height, "Minecraft", 0L, 0L);
        if (handle == 0L) {
            throw new IllegalStateException("could not create the game window");
        }
        GLFW.glfwMakeContextCurrent(handle);
        GL.createCapabilities();
        // Vsync is always on here; the game sets the swap interval from its vsync option.
        GLFW.glfwSwapInterval(1);
        GLFW.glfwSetFramebufferSizeCallback(handle, (window, w, h) -> {
            method_4483();
            resizeListener.run();
        });
        GLFW.glfwSetWindowSizeCallback(handle, (window, w, h) -> {
            this.width = w;
            this.height = h;
        });
        method_4483();
        method_24286("Minecraft 1.21.1");
        method_4491(null, null);
        GLFW.glfwShowWindow(handle);
    }

    /** Called after the framebuffer changed size (the client resizes its screen). */
    public void setResizeListener(Runnable listener) {
        this.resizeListener = listener;
    }

    public int method_4489() {
        return framebufferWidth;
    }

    public int method_4506() {
        return framebufferHeight;
    }

    public int method_4480() {
        return width;
    }

    public int method_4507() {
        return height;
    }

    public int method_4486() {
        return (int) Math.ceil(framebufferWidth / (double) SCALE);
    }

    public int method_4502() {
        return (int) Math.ceil(framebufferHeight / (double) SCALE);
    }

    public double method_4495() {
        return SCALE;
    }

    public long method_4490() {
        return handle;
    }

    public boolean shouldClose() {
        return handle != 0L && GLFW.glfwWindowShouldClose(handle);
    }

    public void method_24286(String title) {
        GLFW.glfwSetWindowTitle(handle, title);
    }

    /** Sets the window icon from a resource pack; the stand-in host has no packs, so nothing is set. */
    public void method_4491(class_3262 pack, class_8518 icons) {
    }

    private void method_4483() {
        int[] w = new int[1];
        int[] h = new int[1];
        GLFW.glfwGetFramebufferSize(handle, w, h);
        framebufferWidth = w[0];
        framebufferHeight = h[0];
    }

    /** Presents the frame. */
    public void method_15998() {
        if (handle != 0L) {
            // Only swaps here; in the game the frame flip also polls window events.
            GLFW.glfwSwapBuffers(handle);
        }
    }
}
