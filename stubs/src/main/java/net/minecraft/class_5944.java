// Stand-in for the game's ShaderProgram (intermediary class_5944): a named program (the host draws no 3D).
package net.minecraft;

public class class_5944 {
    private final String name;

    public class_5944(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
