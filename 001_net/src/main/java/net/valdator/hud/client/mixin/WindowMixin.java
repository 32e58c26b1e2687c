/*
 * Hooks four methods of class_1041, whose method_4490 handle is passed to GLFW. One cancels the
 * title update and sets a fixed title instead, and one applies an icon through CubeWindowBranding
 * after the icon method finishes. The other two forward the sizes to CubeComposeRenderer after
 * method_4483 and flush it at the start of method_15998. No state is kept here.
 */
package net.valdator.hud.client.mixin;

import net.valdator.hud.client.compose.CubeComposeRenderer;
import net.valdator.hud.client.window.CubeWindowBranding;
import net.minecraft.class_1041;
import net.minecraft.class_3262;
import net.minecraft.class_8518;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Sets the window title and icon and keeps the Compose surface in step with
 * the window's framebuffer.
 */
@Mixin(class_1041.class)
public final class WindowMixin {
    @Inject(
            method = "method_24286",
            at = @At("HEAD"),
            cancellable = true
    )
    private void cubenethud$setValdaTorTitle(String ignoredTitle, CallbackInfo callbackInfo) {
        class_1041 self = (class_1041) (Object) this;
        // The incoming title is ignored, so every title update shows the same fixed string;
        // cancelling stops the original call from overwriting it.
        GLFW.glfwSetWindowTitle(self.method_4490(), "voxelhall.example");
        callbackInfo.cancel();
    }

    @Inject(method = "method_4491", at = @At("TAIL"))
    private void cubenethud$setValdaTorIcon(class_3262 resourcePack, class_8518 iconLoader, CallbackInfo callbackInfo) {
        CubeWindowBranding.applyIcon((class_1041) (Object) this);
    }

    @Inject(method = "method_4483", at = @At("TAIL"))
    private void cubenethud$resizeComposeSurface(CallbackInfo callbackInfo) {
        class_1041 self = (class_1041) (Object) this;
        // Reading at TAIL passes CubeComposeRenderer the values as they stand once method_4483 has
        // finished.
        CubeComposeRenderer.resize(self.method_4489(), self.method_4506());
    }

    @Inject(method = "method_15998", at = @At("HEAD"))
    private void cubenethud$drawComposeBeforePresent(CallbackInfo callbackInfo) {
        // Draw the Compose layer into the back buffer before it is presented.
        CubeComposeRenderer.flush();
    }
}
