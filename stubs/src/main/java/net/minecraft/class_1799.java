// Stand-in for the game's ItemStack (intermediary class_1799): an item, a count and data components.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799((class_1935) null);

    private final class_1792 item;
    private final int count;
    private final Map<class_9331<?>, Object> components = new HashMap<>();

    public class_1799(class_1935 item) {
        this.item = item != null ? item.asItem() : null;
        this.count = item != null ? 1 : 0;
    }

    public boolean method_7960() {
        return item == null || count <= 0 || item.toString().equals("minecraft:air");
    }

    public class_1792 getItem() {
        return item;
    }

    /** Sets a component; returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        return (T) components.put(type, value);
    }
}
