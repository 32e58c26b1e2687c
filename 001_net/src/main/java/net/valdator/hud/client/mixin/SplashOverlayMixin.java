/*
 * Reskins the loading overlay it mixes into. A hook on the static initialiser swaps the background
 * colour supplier. The bundled logo texture is registered after method_18819 and again from the
 * render hook once enough time has passed. The vanilla blit inside method_25394 is redirected to a
 * no-op, and the vanilla progress method is cancelled after its opacity is saved per instance. The
 * TAIL hook of the same render call then draws the logo, a pixel label and a custom bar using that
 * saved opacity. The static timestamp is shared by both registration paths.
 */
package net.valdator.hud.client.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.IntSupplier;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_425;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces the loading overlay's logo, background colour and progress bar with ValdaTor branding;
 * vanilla members are reached through shadows.
 */
@Mixin(class_425.class)
public abstract class SplashOverlayMixin {
    /**
     * This id is only a registration key: the image itself is read from the classpath in
     * cubenethud$loadLogoTexture and registered under it, then drawn by it in the render hook.
     */
    private static final class_2960 VALDATOR_LOGO = class_2960.method_60655("cubenethud", "logo.png");
    private static final int BACKGROUND_RGB = 0x090A0F;
    /**
     * Only the low 24 bits are set because cubenethud$drawProgress ORs in an alpha byte computed
     * from the fade opacity.
     */
    private static final int ACCENT_RGB = 0xE83DCC;
    /**
     * Shared across instances so the render-time reload check in drawValdaTorLogo is measured from
     * the latest registration, whichever path made it.
     */
    private static long lastLogoRegistrationNanos;

    @Shadow
    @Final
    @Mutable
    private static IntSupplier field_25041;

    @Shadow
    @Final
    private class_310 field_18217;

    /**
     * Multiplied by the bar width in cubenethud$drawProgress and clamped there to 0..width, so
     * values below 0 or above 1 give an empty or full bar.
     */
    @Shadow
    private float field_17770;

    /**
     * Starts at 1.0F, so a render before any captured opacity draws the bar fully opaque. If
     * method_18103 is not reached in a frame, the previous frame's value is reused.
     */
    private float cubenethud$progressOpacity = 1.0F;

    @Inject(method = "<clinit>", at = @At("TAIL"))
    private static void cubenethud$useDarkBrandColour(CallbackInfo callbackInfo) {
        // Fixed ARGB with full alpha; the RGB part equals BACKGROUND_RGB.
        field_25041 = () -> 0xFF090A0F;
    }

    @Inject(method = "method_18819", at = @At("TAIL"))
    private static void cubenethud$registerLogo(class_310 client, CallbackInfo callbackInfo) {
        cubenethud$loadLogoTexture(client);
    }

    private static void cubenethud$loadLogoTexture(class_310 client) {
        // A missing resource and a read failure both end in an unchecked IllegalStateException,
        // and try-with-resources closes the stream in either case.
        try (InputStream stream = SplashOverlayMixin.class.getResourceAsStream(
                "/assets/cubenethud/logo.png")) {
            if (stream == null) throw new IOException("Missing bundled ValdaTor loading logo");
            client.method_1531().method_4616(VALDATOR_LOGO, new class_1043(class_1011.method_4309(stream)));
            // Set only after the registration call returns, so the 750 ms render check counts from
            // the last successful load.
            lastLogoRegistrationNanos = System.nanoTime();
        } catch (IOException exception) {
            throw new IllegalStateException("Could not load the ValdaTor loading logo", exception);
        }
    }

    /**
     * Every call matching this descriptor inside method_25394 is replaced, so any other blit there
     * with the same signature is dropped as well.
     */
    @Redirect(
            method = "method_25394",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_332;method_25293(Lnet/minecraft/class_2960;IIIIFFIIII)V"
            )
    )
    private void cubenethud$suppressMojangLogo(class_332 ignoredContext, class_2960 ignoredTexture, int ignoredX, int ignoredY, int ignoredWidth, int ignoredHeight, float ignoredU, float ignoredV, int ignoredRegionWidth, int ignoredRegionHeight, int ignoredTextureWidth, int ignoredTextureHeight) {
        // Mojang's logo is skipped; the ValdaTor logo is drawn at the end of render instead.
    }

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void cubenethud$drawValdaTorLogo(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo callbackInfo) {
        // Re-register the logo texture once 750 ms have passed since the last registration.
        long now = System.nanoTime();
        // Subtracting before comparing keeps the check correct even though nanoTime has an
        // arbitrary origin and may wrap.
        if (now - lastLogoRegistrationNanos >= 750_000_000L) {
            cubenethud$loadLogoTexture(class_310.method_1551());
        }

        int screenWidth = context.method_51421();
        int screenHeight = context.method_51443();

        // Fit the logo to the screen while keeping its aspect ratio.
        int availableWidth = Math.max(1, screenWidth - Math.max(8, screenWidth / 12));
        int logoWidth = Math.min((int) (screenWidth * 0.68F), (int) (screenHeight * 1.55F));
        // Keeps at least 32 px unless the available width is smaller, and never more than the
        // available width.
        logoWidth = Math.max(Math.min(32, availableWidth), Math.min(availableWidth, logoWidth));
        // The 430/1880 ratio matches the source region drawn below, so the image keeps its
        // proportions; the height never drops under 7 px.
        int logoHeight = Math.max(7, Math.round(logoWidth * (430F / 1880F)));
        int x = (screenWidth - logoWidth) / 2;
        int y = Math.max(4, (screenHeight - logoHeight) / 2 - Math.max(4, screenHeight / 14));

        // Following the parameter order named in the redirect above, this draws the 1880x430
        // region at u=20, v=326 of a texture treated as 1920x1080, scaled to logoWidth by
        // logoHeight.
        context.method_25293(VALDATOR_LOGO, x, y, logoWidth, logoHeight, 20F, 326F, 1880, 430, 1920, 1080);

        // The label is skipped on screens smaller than 80x55.
        if (screenWidth >= 80 && screenHeight >= 55) {
            // The label's top is kept at least 20 px above the bottom edge, which leaves room for
            // its 7-pixel glyph height.
            cubenethud$drawLoadingLabel(context, screenWidth / 2, Math.min(screenHeight - 20, y + logoHeight + Math.max(5, screenHeight / 18)));
        }

        // Uses the opacity captured from the cancelled vanilla progress bar call.
        cubenethud$drawProgress(context, screenWidth, screenHeight, cubenethud$progressOpacity);
    }

    /**
     * Records the fade opacity and cancels the vanilla bar; drawValdaTorLogo then draws its own bar
     * with that value.
     */
    @Inject(method = "method_18103", at = @At("HEAD"), cancellable = true)
    private void cubenethud$drawResponsiveProgress(class_332 context, int ignoredMinX, int ignoredMinY, int ignoredMaxX, int ignoredMaxY, float opacity, CallbackInfo callbackInfo) {
        // Only the opacity is kept; the bounds are ignored because cubenethud$drawProgress
        // computes its own layout.
        cubenethud$progressOpacity = opacity;
        callbackInfo.cancel();
    }

    private static void cubenethud$drawLoadingLabel(class_332 context, int centerX, int top) {
        // Each string is one 5x7 glyph in row-major order: 35 characters, five per row, where '1'
        // marks a lit pixel. A string shorter than 35 characters would throw in the loop below.
        final String[] glyphs = {
                "10000100001000010000100001000011111",
                "01110100011000110001100011000101110",
                "01110100011000111111100011000110001",
                "11110100011000110001100011000111110",
                "11111001000010000100001000010011111",
                "10001110011010110011100011000110001",
                "01110100011000010111100011000101110",
                "00000000000000000000000000000000100",
                "00000000000000000000000000000000100",
                "00000000000000000000000000000000100"
        };
        // Each glyph takes 5 px plus a 1 px gap with no trailing gap, so 10 glyphs span 59 px and
        // left = centerX − 29.
        int left = centerX - ((glyphs.length * 6) - 1) / 2;
        for (int glyph = 0; glyph < glyphs.length; glyph++) {
            for (int pixel = 0; pixel < 35; pixel++) {
                if (glyphs[glyph].charAt(pixel) != '1') continue;
                int x = left + glyph * 6 + (pixel % 5);
                int y = top + pixel / 5;
                // Each lit pixel is a 1x1 fill in a fixed opaque grey, so the label does not fade
                // with the progress opacity.
                context.method_25294(x, y, x + 1, y + 1, 0xFFB8BDCA);
            }
        }
    }

    private void cubenethud$drawProgress(class_332 context, int screenWidth, int screenHeight, float opacity) {
        int margin = Math.max(6, screenWidth / 12);
        // Example for 960x540: margin = 80, width = min(800, 691) = 691, left = 134, and top =
        // min(533, 453) = 453.
        int width = Math.max(18, Math.min(screenWidth - margin * 2, Math.max(18, (int) (screenWidth * 0.72F))));
        int left = (screenWidth - width) / 2;
        int top = Math.max(4, Math.min(screenHeight - 7, (int) (screenHeight * 0.84F)));
        // For example, an opacity of 0.5 gives round(127.5) = 128; anything outside 0..1 is
        // clamped to 0..255.
        int alpha = Math.max(0, Math.min(255, Math.round(opacity * 255F)));
        int border = (alpha << 24) | 0x454957;
        int accent = (alpha << 24) | ACCENT_RGB;

        // Full-width track first, then the filled share on top of it.
        context.method_25294(left, top, left + width, top + 4, border);
        // For example, progress 0.5 on a 691 px bar fills round(345.5) = 346 px.
        int filled = Math.max(0, Math.min(width, Math.round(width * field_17770)));
        if (filled > 0) context.method_25294(left, top, left + filled, top + 4, accent);
    }
}
