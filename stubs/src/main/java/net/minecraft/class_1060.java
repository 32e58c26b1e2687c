// Stand-in for the game's TextureManager (intermediary class_1060): textures by id.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new HashMap<>();
    private final Map<String, Integer> dynamicCounters = new HashMap<>();

    public void method_4616(class_2960 id, class_1044 texture) {
        class_1044 old = textures.put(id, texture);
        if (old != null && old != texture) {
            old.close();
        }
    }

    /** The registered texture; an unknown id is registered as the resource texture at that path. */
    public class_1044 method_4619(class_2960 id) {
        return textures.computeIfAbsent(id, class_1049::new);
    }

    /** Registers a texture under a fresh id "minecraft:dynamic/<prefix>_<n>" (n counts from 1 per prefix). */
    public class_2960 method_4617(String prefix, class_1043 texture) {
        int n = dynamicCounters.merge(prefix, 1, Integer::sum);
        class_2960 id = class_2960.method_60655("minecraft", "dynamic/" + prefix + "_" + n);
        method_4616(id, texture);
        return id;
    }
}
