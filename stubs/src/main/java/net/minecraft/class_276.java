// Stand-in for the game's Framebuffer (intermediary class_276): a real GL framebuffer (a raster surface when headless).
package net.minecraft;

import java.nio.ByteBuffer;
import org.jetbrains.skia.BlendMode;
import org.jetbrains.skia.Canvas;
import org.jetbrains.skia.ContentChangeMode;
import org.jetbrains.skia.Image;
import org.jetbrains.skia.Paint;
import org.jetbrains.skia.Rect;
import org.jetbrains.skia.Surface;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import standin.game.GameGraphics;

/**
 * A GL framebuffer with an RGBA8 color texture and a depth-stencil renderbuffer; field_1476 is its GL id. The
 * window's own framebuffer is the default framebuffer 0. The host's DrawContext draws into the framebuffer last
 * bound with beginWrite, through a Skia surface on it.
 */
public abstract class class_276 {
    public int field_1476;
    protected int width;
    protected int height;
    private final class_1041 window;
    private int colorTexture;
    private int depthBuffer;
    private Surface surface;
    private final float[] clearColor = {1, 1, 1, 0};

    protected class_276(int width, int height) {
        this.window = null;
        this.width = width;
        this.height = height;
        if (GameGraphics.hasGl()) {
            createGl();
        }
    }

    private class_276(class_1041 window) {
        this.window = window;
        this.field_1476 = 0;
    }

    /** The window's default framebuffer. */
    public static class_276 windowFramebuffer(class_1041 window) {
        return new class_276(window) {
        };
    }

    private void createGl() {
        GameGraphics.beforeGl();
        int oldFbo = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
        int oldTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        int oldRenderbuffer = GL11.glGetInteger(GL30.GL_RENDERBUFFER_BINDING);
        colorTexture = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, colorTexture);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL30.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL30.GL_CLAMP_TO_EDGE);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA,
                GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
        depthBuffer = GL30.glGenRenderbuffers();
        GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, depthBuffer);
        GL30.glRenderbufferStorage(GL30.GL_RENDERBUFFER, GL30.GL_DEPTH24_STENCIL8, width, height);
        field_1476 = GL30.glGenFramebuffers();
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, field_1476);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, colorTexture, 0);
        GL30.glFramebufferRenderbuffer(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_STENCIL_ATTACHMENT, GL30.GL_RENDERBUFFER,
                depthBuffer);
        int status = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, oldFbo);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, oldTexture);
        GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, oldRenderbuffer);
        if (status != GL30.GL_FRAMEBUFFER_COMPLETE) {
            throw new RuntimeException("Framebuffer incomplete: 0x" + Integer.toHexString(status));
        }
    }

    /** The Skia surface drawing into this framebuffer. */
    public Surface surface() {
        if (window != null) {
            return GameGraphics.main(window.method_4489(), window.method_4506());
        }
        if (surface == null) {
            surface = GameGraphics.surfaceFor(field_1476, width, height);
        }
        return surface;
    }

    public void method_1236(float r, float g, float b, float a) {
        clearColor[0] = r;
        clearColor[1] = g;
        clearColor[2] = b;
        clearColor[3] = a;
    }

    /** Clears to the clear color; afterwards the window framebuffer is bound again. */
    public void method_1230(boolean getError) {
        if (GameGraphics.hasGl()) {
            // The clear bypasses Skia: it must drop its snapshot of the old content, or a composite
            // with nothing drawn since would show the previous frame again.
            if (surface != null) {
                surface.notifyContentWillChange(ContentChangeMode.DISCARD);
            }
            GameGraphics.beforeGl();
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, field_1476);
            GL11.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
            GL11.glClearDepth(1.0);
            GL11.glClearStencil(0);
            GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT);
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
        } else {
            surface().getCanvas().clear(argb());
        }
        GameGraphics.setTarget(class_310.method_1551().method_1522().surface());
    }

    private int argb() {
        return (Math.round(clearColor[3] * 255) << 24) | (Math.round(clearColor[0] * 255) << 16)
                | (Math.round(clearColor[1] * 255) << 8) | Math.round(clearColor[2] * 255);
    }

    /** Binds this framebuffer for writing; the host's drawing goes here from now on. */
    public void method_1235(boolean setViewport) {
        Surface target = surface();
        if (GameGraphics.hasGl()) {
            GameGraphics.beforeGl();
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, field_1476);
            if (setViewport) {
                GL11.glViewport(0, 0, target.getWidth(), target.getHeight());
            }
        }
        GameGraphics.setTarget(target);
    }

    /**
     * Draws this framebuffer's color over the current target, stretched to width x height pixels, and submits it
     * at once, since it may run after the frame's own submit (over the Compose frame, before the buffer swap).
     */
    public void method_22594(int width, int height, boolean disableBlend) {
        if (window != null) {
            return;
        }
        Surface own = surface();
        // Raw GL (another Skia context) may have run since the host last drew, as before a buffer swap.
        GameGraphics.beforeGl();
        Surface dest = GameGraphics.target();
        if (dest == null || dest == own) {
            return;
        }
        Image image = own.makeImageSnapshot();
        Canvas canvas = GameGraphics.canvas();
        try (Paint paint = new Paint()) {
            if (disableBlend) {
                paint.setBlendMode(BlendMode.SRC);
            }
            canvas.drawImageRect(image, Rect.makeWH(width, height), paint);
            GameGraphics.submit();
        } finally {
            image.close();
        }
    }

    /** Frees the GL objects (and the Skia surface on them). */
    public void method_1238() {
        if (window != null) {
            return;
        }
        if (surface != null) {
            GameGraphics.release(surface);
            surface = null;
        }
        if (GameGraphics.hasGl() && field_1476 > 0) {
            GameGraphics.beforeGl();
            GL30.glDeleteFramebuffers(field_1476);
            GL11.glDeleteTextures(colorTexture);
            GL30.glDeleteRenderbuffers(depthBuffer);
        }
        field_1476 = -1;
    }
}
