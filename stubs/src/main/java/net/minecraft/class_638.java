// Stand-in for the game's ClientWorld (intermediary class_638): the overworld the client is in.
package net.minecraft;

public class class_638 extends class_1937 {
    public class_638() {
        super(new class_5321<>(class_2960.method_60655("minecraft", "overworld")));
    }

    /** Leaves the world (nothing is held open). */
    public void method_8525() {
    }
}
