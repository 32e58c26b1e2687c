// Stand-in for the game's BuiltBuffer (intermediary class_9801): what a BufferBuilder collected.
package net.minecraft;

public record class_9801(class_293.class_5596 drawMode, class_293 format, int vertexCount) {
}
