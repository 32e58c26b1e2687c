// Stand-in for the game's BlockTags (intermediary class_3481). The flat world has no leaves or logs.
package net.minecraft;

import java.util.Set;

public final class class_3481 {
    public static final class_6862<class_2248> field_15503 = new class_6862<>(class_2960.method_60655("minecraft", "leaves"), Set.of());
    public static final class_6862<class_2248> field_15475 = new class_6862<>(class_2960.method_60655("minecraft", "logs"), Set.of());

    private class_3481() {
    }
}
