// Stand-in for the game's PlayerSkinTexture (intermediary class_1046): a skin texture cached in a file.
package net.minecraft;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import org.jetbrains.skia.Image;

public class class_1046 extends class_1049 {
    private final File field_5210;
    private class_1043 fromFile;

    public class_1046(File cacheFile, class_2960 fallbackSkin) {
        super(fallbackSkin);
        this.field_5210 = cacheFile;
    }

    /** The cached skin file when there is one, else the fallback skin. */
    @Override
    public Image skiaImage() {
        if (fromFile == null && field_5210 != null && field_5210.isFile()) {
            try (InputStream in = Files.newInputStream(field_5210.toPath())) {
                fromFile = new class_1043(class_1011.method_4309(in));
            } catch (Exception e) {
                System.err.println("[host] cannot read skin " + field_5210 + ": " + e);
            }
        }
        return fromFile != null ? fromFile.skiaImage() : super.skiaImage();
    }
}
