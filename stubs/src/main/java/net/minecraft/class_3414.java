// Stand-in for the game's SoundEvent (intermediary class_3414).
package net.minecraft;

public class class_3414 {
    /**
     * Only the id is kept; the game's event also holds an optional fixed range.
     */
    private final class_2960 id;

    private class_3414(class_2960 id) {
        this.id = id;
    }

    public static class_3414 method_47908(class_2960 id) {
        return new class_3414(id);
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
