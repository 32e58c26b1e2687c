// Stand-in game client part: the Skia drawing target the game's DrawContext (class_332) draws on.
package standin.game;

import org.jetbrains.skia.BackendRenderTarget;
import org.jetbrains.skia.Canvas;
import org.jetbrains.skia.ColorSpace;
import org.jetbrains.skia.DirectContext;
import org.jetbrains.skia.Surface;
import org.jetbrains.skia.SurfaceColorFormat;
import org.jetbrains.skia.SurfaceOrigin;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import org.lwjgl.opengl.GL11;

/**
 * One Skia DirectContext on the window's GL context (none when headless), a surface on the default framebuffer
 * (a raster surface when headless), and the surface drawing currently goes to: the one of the framebuffer last
 * bound for writing. Raw GL work of the host goes through {@link #beforeGl()}, which submits Skia's pending work
 * and has Skia reset its GL state before it draws again.
 */
public final class GameGraphics {
    private static DirectContext direct;
    private static Surface mainSurface;
    private static BackendRenderTarget mainTarget;
    private static int mainWidth = -1;
    private static int mainHeight = -1;
    private static Surface current;
    private static boolean glDirty = true;
    private static final Map<Surface, BackendRenderTarget> targets = new IdentityHashMap<>();
    private static final List<String> texts = new ArrayList<>();

    private GameGraphics() {
    }

    /** A line of text was drawn in this frame. */
    public static synchronized void drewText(String text) {
        texts.add(text);
    }

    /** The lines of text drawn since the frame began, in order (what a test reads after Game.frame()). */
    public static synchronized List<String> texts() {
        return List.copyOf(texts);
    }

    static synchronized void beginFrame() {
        texts.clear();
    }

    /** Starts Skia on the current GL context (the window's). */
    public static void initGl() {
        direct = DirectContext.Companion.makeGL();
    }

    public static boolean hasGl() {
        return direct != null;
    }

    /** Makes sure the main surface matches the window's framebuffer size and draws to it. */
    public static Surface main(int width, int height) {
        if (mainSurface == null || mainWidth != width || mainHeight != height) {
            if (mainSurface != null) {
                if (current == mainSurface) {
                    current = null;
                }
                mainSurface.close();
                if (mainTarget != null) {
                    mainTarget.close();
                }
            }
            if (direct != null) {
                mainTarget = BackendRenderTarget.Companion.makeGL(width, height, 0, 8, 0, GL11.GL_RGBA8);
                mainSurface = Surface.Companion.makeFromBackendRenderTarget(direct, mainTarget,
                        SurfaceOrigin.BOTTOM_LEFT, SurfaceColorFormat.RGBA_8888, ColorSpace.Companion.getSRGB(), null);
            } else {
                mainSurface = Surface.Companion.makeRasterN32Premul(width, height);
            }
            mainWidth = width;
            mainHeight = height;
        }
        return mainSurface;
    }

    /** A surface drawing into a GL framebuffer (a raster surface when there is no GL). */
    public static Surface surfaceFor(int fbo, int width, int height) {
        if (direct == null) {
            return Surface.Companion.makeRasterN32Premul(width, height);
        }
        BackendRenderTarget target = BackendRenderTarget.Companion.makeGL(width, height, 0, 8, fbo, GL11.GL_RGBA8);
        Surface surface = Surface.Companion.makeFromBackendRenderTarget(direct, target, SurfaceOrigin.BOTTOM_LEFT,
                SurfaceColorFormat.RGBA_8888, ColorSpace.Companion.getSRGB(), null);
        targets.put(surface, target);
        return surface;
    }

    /** Drawing goes to this surface from now on (the previous one is submitted first). */
    public static void setTarget(Surface surface) {
        if (surface != current) {
            submit();
            current = surface;
        }
    }

    public static Surface target() {
        return current;
    }

    /** The canvas of the current target, with Skia's GL state reset when raw GL ran since it last drew. */
    public static Canvas canvas() {
        if (current == null) {
            return null;
        }
        if (direct != null && glDirty) {
            direct.resetGLAll();
            glDirty = false;
        }
        return current.getCanvas();
    }

    /** Submits Skia's pending drawing; call before raw GL work. */
    public static void beforeGl() {
        submit();
        glDirty = true;
    }

    /** Submits pending drawing of the current target. */
    public static void submit() {
        if (direct != null && current != null) {
            direct.flushAndSubmit(current, false);
        }
    }

    /** Lets Skia forget its GL state (call at the start of each frame). */
    public static void resetGl() {
        if (direct != null) {
            direct.resetGLAll();
            glDirty = false;
        }
    }

    /** Frees a surface made by {@link #surfaceFor}. */
    public static void release(Surface surface) {
        if (surface == current) {
            submit();
            current = mainSurface;
        }
        surface.close();
        BackendRenderTarget target = targets.remove(surface);
        if (target != null) {
            target.close();
        }
    }
}
