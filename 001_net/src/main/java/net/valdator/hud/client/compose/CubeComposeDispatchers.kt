package net.valdator.hud.client.compose

import com.mojang.blaze3d.systems.RenderSystem
import net.minecraft.class_310

/**
 * Owner-thread dispatchers for the compose module: [render] runs tasks on Minecraft's render thread.
 */
object CubeComposeDispatchers {
    /**
     * The first function reports whether the caller is already on the render thread; other tasks are queued
     * through Minecraft's executor.
     */
    val render: OwnerThreadDispatcher = OwnerThreadDispatcher(
        { RenderSystem.isOnRenderThread() },
        { task -> class_310.method_1551().execute(task) },
    )

}
