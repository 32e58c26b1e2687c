// Stand-in for the game's LivingEntityRenderer (intermediary class_922): a model with feature layers (no 3D drawing).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.joml.Quaternionf;

public abstract class class_922<T extends class_1309, M extends class_583<T>> extends class_897<T>
        implements class_3883<T, M> {
    protected M model;
    protected final List<class_3887<T, M>> features = new ArrayList<>();

    protected class_922(class_5617.class_5618 context, M model, float shadowRadius) {
        super(context);
        this.model = model;
    }

    @Override
    public M getModel() {
        return model;
    }

    protected final boolean method_4046(class_3887<T, M> feature) {
        return features.add(feature);
    }

    /**
     * Renders the entity at the matrices' origin: turned by its body yaw, into the model's space (y down, the
     * neck 1.501 above the feet), the model posed, then each feature layer. The host has no entity models, so
     * only what the features emit reaches the consumers.
     */
    public void render(T entity, float tickDelta, class_4587 matrices, class_4597 consumers, int light) {
        float bodyYaw = entity.field_6220 + (entity.field_6283 - entity.field_6220) * tickDelta;
        float headYaw = entity.field_6259 + (entity.field_6241 - entity.field_6259) * tickDelta - bodyYaw;
        float headPitch = entity.method_36455();
        float age = entity.field_6012 + tickDelta;
        float limbAngle = 0;
        float limbDistance = 0;
        matrices.method_22903();
        matrices.method_22907(new Quaternionf().rotationY((float) Math.toRadians(180 - bodyYaw)));
        matrices.method_22905(-1, -1, 1);
        matrices.method_46416(0, -1.501F, 0);
        model.method_17087(entity, limbAngle, limbDistance, age, headYaw, headPitch);
        for (class_3887<T, M> feature : features) {
            feature.method_4199(matrices, consumers, light, entity, limbAngle, limbDistance, tickDelta, age, headYaw,
                    headPitch);
        }
        matrices.method_22909();
    }
}
