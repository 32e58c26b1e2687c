// Stand-in game client part: starts the game client and runs its frame and tick loop.
package standin.game;

import com.mojang.blaze3d.systems.RenderSystem;
import java.util.Arrays;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1041;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_4184;
import net.minecraft.class_425;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_490;
import net.minecraft.class_746;
import net.minecraft.class_8020;
import net.minecraft.class_9779;
import org.jetbrains.skia.Surface;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * The game client: a window (or none, headless), the splash overlay, the title screen, then frames (world
 * backdrop and world pass when in a world, HUD, screen, overlay, buffer swap) and 20 ticks a second.
 */
public final class Game {
    private static final long TICK_NANOS = 50_000_000L;

    private static class_310 client;
    private static class_329 hud;
    private static final class_9779 tickCounter = new class_9779();
    private static final class_4184 camera = new class_4184();
    private static volatile boolean running;

    private Game() {
    }

    public static void main(String[] args) {
        boolean headless = Arrays.asList(args).contains("--headless") || Boolean.getBoolean("standin.headless");
        if (headless) {
            startHeadless();
            Server.startConsole(args);
            runHeadless();
        } else {
            start();
            Server.startConsole(args);
            runWindowed();
        }
        // No CLIENT_STOPPING event is fired before exit, though Fabric fires one when the real
        // client stops.
        System.exit(0);
    }

    public static class_310 client() {
        return client;
    }

    /** Ends the loop (the window closes). */
    public static void stop() {
        running = false;
    }

    private static void start() {
        RenderSystem.setRenderThread(Thread.currentThread());
        client = new class_310(false);
        hud = new class_329(client);
        GameGraphics.initGl();
        class_425.method_18819(client);
        ModLoader.loadClientEntrypoints();
        client.setOverlay(new class_425(client));
        client.method_1507(new class_442());
        GameInput.install(client);
        client.method_22683().setResizeListener(Game::resized);
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client);
        running = true;
    }

    /** Creates the client without a window, loads the entrypoints and fires the started event (once). */
    public static synchronized void startHeadless() {
        if (client != null) {
            return;
        }
        RenderSystem.setRenderThread(Thread.currentThread());
        client = new class_310(true);
        hud = new class_329(client);
        class_425.method_18819(client);
        ModLoader.loadClientEntrypoints();
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client);
        running = true;
    }

    private static void resized() {
        class_437 screen = client.field_1755;
        if (screen != null) {
            class_1041 window = client.method_22683();
            screen.method_25410(client, window.method_4486(), window.method_4502());
        }
    }

    private static void runWindowed() {
        class_1041 window = client.method_22683();
        long lastTick = System.nanoTime();
        long fpsSince = lastTick;
        int frames = 0;
        while (running && !window.shouldClose()) {
            GLFW.glfwPollEvents();
            client.runTasks();
            long now = System.nanoTime();
            for (int i = 0; i < 10 && now - lastTick >= TICK_NANOS; i++) {
                tick();
                lastTick += TICK_NANOS;
            }
            if (now - lastTick >= TICK_NANOS) {
                lastTick = now;
            }
            renderFrame((now - lastTick) / (float) TICK_NANOS);
            frames++;
            if (now - fpsSince >= 1_000_000_000L) {
                client.setCurrentFps(frames);
                frames = 0;
                fpsSince = now;
            }
        }
        GLFW.glfwDestroyWindow(window.method_4490());
        GLFW.glfwTerminate();
    }

    private static void runHeadless() {
        long next = System.nanoTime();
        while (running) {
            tick();
            next += TICK_NANOS;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** One game tick: queued tasks, the player, the screen, the key bindings, then the end-of-tick event. */
    public static void tick() {
        // Each tick fires only END_CLIENT_TICK, while Fabric also fires START_CLIENT_TICK at the
        // start of the real client tick.
        client.runTasks();
        class_746 player = client.field_1724;
        if (player != null) {
            player.tick();
        }
        if (client.field_1755 != null) {
            client.field_1755.method_25393();
        }
        handleKeyBindings();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    /** The game's own key bindings when no screen is open: hotbar slots and the inventory. */
    private static void handleKeyBindings() {
        class_746 player = client.field_1724;
        if (player == null || client.field_1755 != null) {
            return;
        }
        // The real client also handles other bindings at this point, such as chat and dropping
        // items, but in this stub they do nothing.
        class_315 options = client.field_1690;
        class_304[] hotbar = options.field_1852;
        for (int i = 0; i < hotbar.length; i++) {
            while (hotbar[i].method_1436()) {
                player.method_31548().field_7545 = i;
            }
        }
        while (options.field_1822.method_1436()) {
            client.method_1507(new class_490(player));
        }
    }

    private static void renderFrame(float delta) {
        class_1041 window = client.method_22683();
        int width = window.method_4489();
        int height = window.method_4506();
        if (width <= 0 || height <= 0) {
            window.method_15998();
            return;
        }
        GameGraphics.beforeGl();
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
        GL11.glViewport(0, 0, width, height);
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
        GL11.glClearColor(0, 0, 0, 1);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT);
        GameGraphics.resetGl();
        GameGraphics.setTarget(client.method_1522().surface());
        draw(delta);
        GameGraphics.submit();
        GameGraphics.beforeGl();
        window.method_15998();
    }

    /** A headless frame: the same drawing into an offscreen raster surface. */
    public static void frame() {
        class_1041 window = client.method_22683();
        Surface surface = client.method_1522().surface();
        GameGraphics.setTarget(surface);
        surface.getCanvas().clear(0xFF000000);
        draw(1.0F);
        GameGraphics.submit();
    }

    private static void draw(float delta) {
        GameGraphics.beginFrame();
        class_332 context = new class_332(client);
        tickCounter.setTickDelta(delta);
        if (client.field_1687 != null && client.field_1724 != null) {
            drawWorld(context, delta);
            hud.render(context, tickCounter);
            HudRenderCallback.EVENT.invoker().onHudRender(context, tickCounter);
        }
        class_437 screen = client.field_1755;
        int mouseX = (int) GameInput.scaledX(client);
        int mouseY = (int) GameInput.scaledY(client);
        if (screen != null) {
            screen.method_25394(context, mouseX, mouseY, delta);
        }
        class_8020 overlay = client.getOverlay();
        if (overlay != null) {
            overlay.method_25394(context, mouseX, mouseY, delta);
        }
        context.method_51452();
    }

    /** A plain world: sky over flat ground (horizon moved by the pitch), then the world render events. */
    private static void drawWorld(class_332 context, float delta) {
        int w = context.method_51421();
        int h = context.method_51443();
        class_746 player = client.field_1724;
        int horizon = Math.max(0, Math.min(h, h / 2 + Math.round(player.method_36455() * h / 90f)));
        context.method_25296(0, 0, w, horizon, 0xFF78A7FF, 0xFFC0D8FF);
        context.method_25296(0, horizon, w, h, 0xFF6A9A44, 0xFF4E7A30);
        camera.update(player, delta);
        class_4587 matrices = new class_4587();
        matrices.method_22907(camera.method_23767().conjugate(new org.joml.Quaternionf()));
        // Only the local player is rendered, with no other entities and no blocks of the world.
        class_4597 consumers = GameEntities.renderWorld(player, camera, matrices, delta);
        WorldRenderContext worldContext = new WorldRenderContext() {
            @Override
            public class_4587 matrixStack() {
                return matrices;
            }

            @Override
            public class_4597 consumers() {
                return consumers;
            }

            @Override
            public class_4184 camera() {
                return camera;
            }
        };
        GameGraphics.beforeGl();
        // Of Fabric's world render events, only these two fire, so listeners on START,
        // BEFORE_ENTITIES, LAST, END and the others never run.
        WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(worldContext);
        WorldRenderEvents.AFTER_TRANSLUCENT.invoker().afterTranslucent(worldContext);
        client.method_1522().method_1235(true);
    }
}
