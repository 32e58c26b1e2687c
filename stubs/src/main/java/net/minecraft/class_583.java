// Stand-in for the game's EntityModel (intermediary class_583).
package net.minecraft;

public abstract class class_583<T extends class_1297> {
    /** Poses the model for the entity (this one has nothing to pose). */
    public void method_17087(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw,
                             float headPitch) {
    }
}
