// Stand-in for the game's SoundEvents (intermediary class_3417). Ids are placeholders: the host plays no sound.
package net.minecraft;

public final class class_3417 {
    public static final class_6880<class_3414> field_15015 = class_6880.of(sound("ui.button.click"));
    public static final class_6880<class_3414> field_15204 = class_6880.of(sound("sound_15204"));
    public static final class_6880<class_3414> field_14624 = class_6880.of(sound("sound_14624"));
    public static final class_3414 field_26980 = sound("sound_26980");
    public static final class_3414 field_14627 = sound("sound_14627");
    public static final class_3414 field_14709 = sound("sound_14709");
    public static final class_3414 field_17481 = sound("sound_17481");

    private class_3417() {
    }

    /**
     * Builds unregistered events, while the game's SoundEvents registers each in the sound-event
     * registry.
     */
    private static class_3414 sound(String path) {
        return class_3414.method_47908(class_2960.method_60655("minecraft", path));
    }
}
