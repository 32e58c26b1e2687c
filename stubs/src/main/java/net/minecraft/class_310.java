// Stand-in for the game client's MinecraftClient (intermediary class_310): the client singleton and its task queue.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

public class class_310 implements Executor {
    private static class_310 instance;

    public class_437 field_1755;
    public class_746 field_1724;
    public class_638 field_1687;
    public final class_327 field_1772;
    public class_315 field_1690;
    public final class_309 field_1774;
    public final class_312 field_1729;

    private final class_1041 window;
    private final class_1144 soundManager = new class_1144();
    private final class_1060 textureManager = new class_1060();
    private final class_276 framebuffer;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private class_634 networkHandler;
    private class_8020 overlay;
    private int currentFps;

    /** Creates the client and its window (no window when headless). */
    public class_310(boolean headless) {
        instance = this;
        field_1690 = new class_315();
        window = new class_1041(headless, 1280, 720);
        framebuffer = class_276.windowFramebuffer(window);
        field_1772 = new class_327();
        field_1774 = new class_309(window);
        field_1729 = new class_312(this);
    }

    public static class_310 method_1551() {
        return instance;
    }

    /** Queues a task; the client thread runs it at the next tick or frame. */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks (the client thread calls this). */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            // As the game does, a failing task is logged and the queue goes on.
            try {
                task.run();
            } catch (RuntimeException e) {
                System.err.println("[host] error executing task: " + e);
            }
        }
    }

    /**
     * Opens a screen (null: none). The old screen is removed, the new one is initialized at the scaled window
     * size (which fires the screen init event).
     */
    public void method_1507(class_437 screen) {
        class_437 old = field_1755;
        if (old != null) {
            old.method_25432();
        }
        field_1755 = screen;
        if (screen != null) {
            field_1729.method_1610();
            class_304.unpressAll();
            screen.init(this, window.method_4486(), window.method_4502());
        } else if (field_1687 != null) {
            field_1729.method_1612();
        }
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    /** Sets the connection (the stand-in server does this when joining). */
    public void setNetworkHandler(class_634 handler) {
        this.networkHandler = handler;
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    public class_276 method_1522() {
        return framebuffer;
    }

    /** The stand-in always plays on a remote (stand-in) server. */
    public boolean method_1542() {
        return false;
    }

    /** Leaves the world (see {@link #leaveWorld()}), then opens the given screen. */
    public void method_56134(class_437 screen) {
        leaveWorld();
        method_1507(screen);
    }

    /** Leaves the world and goes back to the title screen. */
    public void method_18099() {
        method_56134(new class_442());
    }

    /**
     * Leaves the world: the disconnect event fires with the connection, then world, player and connection are
     * cleared. Nothing happens when not in a world.
     */
    public void leaveWorld() {
        class_634 handler = networkHandler;
        if (handler == null && field_1687 == null) {
            return;
        }
        if (handler != null) {
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, this);
        }
        if (field_1687 != null) {
            field_1687.method_8525();
        }
        field_1687 = null;
        field_1724 = null;
        networkHandler = null;
    }

    public int method_47599() {
        return currentFps;
    }

    public void setCurrentFps(int fps) {
        this.currentFps = fps;
    }

    public class_8020 getOverlay() {
        return overlay;
    }

    public void setOverlay(class_8020 overlay) {
        this.overlay = overlay;
    }
}
