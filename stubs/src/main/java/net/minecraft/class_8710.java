// Stand-in for the game's CustomPayload (intermediary class_8710).
package net.minecraft;

public interface class_8710 {
    class_8710.class_9154<? extends class_8710> method_56479();

    /** CustomPayload.Id: the channel id of a payload type. */
    record class_9154<T extends class_8710>(class_2960 id) {
    }
}
