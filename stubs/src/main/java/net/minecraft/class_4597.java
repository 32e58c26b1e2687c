// Stand-in for the game's VertexConsumerProvider (intermediary class_4597): a vertex consumer per render layer.
package net.minecraft;

public interface class_4597 {
    class_4588 method_23500(class_1921 layer);
}
