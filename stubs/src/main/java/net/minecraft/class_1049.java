// Stand-in for the game's ResourceTexture (intermediary class_1049): a texture read from /assets/<namespace>/<path>.
package net.minecraft;

import java.io.InputStream;
import org.jetbrains.skia.Image;
import standin.game.GameResources;

public class class_1049 extends class_1044 {
    protected final class_2960 location;
    private class_1043 loaded;
    private boolean tried;

    public class_1049(class_2960 location) {
        this.location = location;
    }

    @Override
    public Image skiaImage() {
        if (!tried) {
            tried = true;
            String path = "/assets/" + location.getNamespace() + "/" + location.method_12832();
            try (InputStream in = GameResources.open(path)) {
                if (in != null) {
                    loaded = new class_1043(class_1011.method_4309(in));
                } else {
                    System.err.println("[host] missing texture " + location);
                }
            } catch (Exception e) {
                System.err.println("[host] cannot read texture " + location + ": " + e);
            }
        }
        // A missing or unreadable texture gives null here; the game draws its missing-texture
        // pattern instead.
        return loaded != null ? loaded.skiaImage() : null;
    }

    @Override
    public void close() {
        if (loaded != null) {
            loaded.close();
        }
    }
}
