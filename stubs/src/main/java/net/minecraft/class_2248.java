// Stand-in for the game's Block (intermediary class_2248).
package net.minecraft;

public class class_2248 {
    private final class_2960 id;

    public class_2248(class_2960 id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
