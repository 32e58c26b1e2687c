// Stand-in for the game's blaze3d GlStateManager: raw GL state calls (no-ops without a GL context).
package com.mojang.blaze3d.platform;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import standin.game.GameGraphics;

public final class GlStateManager {
    private GlStateManager() {
    }

    /**
     * Unlike the game's GlStateManager, there is no render-thread check and no cached state here:
     * each call goes straight to GL, and does nothing when there is no GL context.
     */
    private static boolean gl() {
        if (!GameGraphics.hasGl()) {
            return false;
        }
        GameGraphics.beforeGl();
        return true;
    }

    public static void _depthFunc(int func) {
        if (gl()) {
            GL11.glDepthFunc(func);
        }
    }

    public static void _depthMask(boolean mask) {
        if (gl()) {
            GL11.glDepthMask(mask);
        }
    }

    public static void _activeTexture(int texture) {
        if (gl()) {
            GL13.glActiveTexture(texture);
        }
    }

    public static void _bindTexture(int texture) {
        if (gl()) {
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        }
    }

    public static void _enableBlend() {
        if (gl()) {
            GL11.glEnable(GL11.GL_BLEND);
        }
    }

    public static void _disableBlend() {
        if (gl()) {
            GL11.glDisable(GL11.GL_BLEND);
        }
    }

    public static void _enableCull() {
        if (gl()) {
            GL11.glEnable(GL11.GL_CULL_FACE);
        }
    }

    public static void _disableCull() {
        if (gl()) {
            GL11.glDisable(GL11.GL_CULL_FACE);
        }
    }

    public static void _enableDepthTest() {
        if (gl()) {
            GL11.glEnable(GL11.GL_DEPTH_TEST);
        }
    }

    public static void _disableDepthTest() {
        if (gl()) {
            GL11.glDisable(GL11.GL_DEPTH_TEST);
        }
    }

    public static void _enableScissorTest() {
        if (gl()) {
            GL11.glEnable(GL11.GL_SCISSOR_TEST);
        }
    }

    public static void _disableScissorTest() {
        if (gl()) {
            GL11.glDisable(GL11.GL_SCISSOR_TEST);
        }
    }
}
