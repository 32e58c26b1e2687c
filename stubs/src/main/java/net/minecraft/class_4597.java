// Stand-in for the game's VertexConsumerProvider (intermediary class_4597): a type only.
package net.minecraft;

public interface class_4597 {
}
