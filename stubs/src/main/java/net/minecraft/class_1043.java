// Stand-in for the game's NativeImageBackedTexture (intermediary class_1043): a texture made from a NativeImage.
package net.minecraft;

import org.jetbrains.skia.ColorAlphaType;
import org.jetbrains.skia.ColorType;
import org.jetbrains.skia.Image;
import org.jetbrains.skia.ImageInfo;

public class class_1043 extends class_1044 {
    private class_1011 image;
    private Image skia;
    private int skiaVersion = -1;

    public class_1043(class_1011 image) {
        this.image = image;
    }

    public class_1011 method_4525() {
        return image;
    }

    @Override
    public Image skiaImage() {
        if (image == null) {
            return null;
        }
        // Pixels are turned into an image lazily and again after every change; the game uploads to
        // the GPU in the constructor and shows later changes only after an explicit upload.
        if (skia == null || skiaVersion != image.version()) {
            byte[] bytes = image.rgbaBytes();
            if (bytes == null) {
                return skia;
            }
            ImageInfo info = new ImageInfo(image.method_4307(), image.method_4323(), ColorType.RGBA_8888,
                    ColorAlphaType.UNPREMUL);
            if (skia != null) {
                skia.close();
            }
            skia = Image.Companion.makeRaster(info, bytes, image.method_4307() * 4);
            skiaVersion = image.version();
        }
        return skia;
    }

    @Override
    public void close() {
        if (image != null) {
            image.close();
            image = null;
        }
    }
}
