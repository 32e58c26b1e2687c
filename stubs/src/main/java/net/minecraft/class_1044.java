// Stand-in for the game's AbstractTexture (intermediary class_1044): something the DrawContext can draw.
package net.minecraft;

import org.jetbrains.skia.Image;

public abstract class class_1044 {
    /** The texture as a Skia image, or null when it has no pixels. */
    public abstract Image skiaImage();

    public void close() {
    }
}
