// Stand-in for the game's VertexFormat (intermediary class_293).
package net.minecraft;

public class class_293 {
    private final String name;

    public class_293(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /** VertexFormat.DrawMode. */
    public enum class_5596 {
        field_27382
    }
}
