// Stand-in for the game's blaze3d RenderSystem: GL state calls (no-ops without a GL context).
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import net.minecraft.class_2960;
import net.minecraft.class_5944;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import standin.game.GameGraphics;

public final class RenderSystem {
    private static volatile Thread renderThread;
    private static class_5944 shader;
    private static final class_2960[] shaderTextures = new class_2960[12];

    private RenderSystem() {
    }

    /** The thread that renders (the client thread). */
    public static void setRenderThread(Thread thread) {
        renderThread = thread;
    }

    public static boolean isOnRenderThread() {
        return Thread.currentThread() == renderThread;
    }

    /**
     * Unlike the game's RenderSystem, none of these calls checks the render thread.
     */
    private static boolean gl() {
        if (!GameGraphics.hasGl()) {
            return false;
        }
        GameGraphics.beforeGl();
        return true;
    }

    public static void enableBlend() {
        if (gl()) {
            GL11.glEnable(GL11.GL_BLEND);
        }
    }

    public static void disableBlend() {
        if (gl()) {
            GL11.glDisable(GL11.GL_BLEND);
        }
    }

    public static void defaultBlendFunc() {
        if (gl()) {
            GL14.glBlendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
        }
    }

    public static void enableCull() {
        if (gl()) {
            GL11.glEnable(GL11.GL_CULL_FACE);
        }
    }

    public static void disableCull() {
        if (gl()) {
            GL11.glDisable(GL11.GL_CULL_FACE);
        }
    }

    public static void enableDepthTest() {
        if (gl()) {
            GL11.glEnable(GL11.GL_DEPTH_TEST);
        }
    }

    public static void disableDepthTest() {
        if (gl()) {
            GL11.glDisable(GL11.GL_DEPTH_TEST);
        }
    }

    public static void depthMask(boolean mask) {
        if (gl()) {
            GL11.glDepthMask(mask);
        }
    }

    public static void setShader(Supplier<class_5944> supplier) {
        shader = supplier.get();
    }

    /**
     * Stores only the id, and a unit outside 0 to 11 throws here, where the game's RenderSystem
     * skips that unit.
     */
    public static void setShaderTexture(int unit, class_2960 texture) {
        shaderTextures[unit] = texture;
    }
}
