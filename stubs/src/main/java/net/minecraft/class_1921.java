// Stand-in for the game's RenderLayer (intermediary class_1921): how a batch of vertices is drawn (its texture).
package net.minecraft;

import java.util.Objects;

public final class class_1921 {
    private final class_2960 texture;

    private class_1921(class_2960 texture) {
        this.texture = texture;
    }

    /** The translucent entity layer for a texture. */
    public static class_1921 method_23580(class_2960 texture) {
        return new class_1921(texture);
    }

    public class_2960 texture() {
        return texture;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_1921 && ((class_1921) other).texture.equals(texture);
    }

    @Override
    public int hashCode() {
        return Objects.hash(texture);
    }
}
