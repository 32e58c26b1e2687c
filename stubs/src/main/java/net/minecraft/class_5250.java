// Stand-in for the game's MutableText (intermediary class_5250).
package net.minecraft;

/** A literal text, or a translation key resolved through the game language when read. */
public class class_5250 implements class_2561 {
    private final String literal;
    private final String key;

    class_5250(String literal, String key) {
        this.literal = literal;
        this.key = key;
    }

    @Override
    public String getString() {
        return key != null ? class_2477.method_10517().method_48307(key) : literal;
    }

    @Override
    public class_5250 method_27661() {
        return new class_5250(literal, key);
    }

    @Override
    public String toString() {
        return getString();
    }
}
