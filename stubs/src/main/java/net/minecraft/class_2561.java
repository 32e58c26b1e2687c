// Stand-in for the game's Text (intermediary class_2561): literal, translatable or empty text.
package net.minecraft;

public interface class_2561 extends class_5348 {
    static class_5250 method_43470(String text) {
        return new class_5250(text, null);
    }

    static class_5250 method_43471(String key) {
        return new class_5250(null, key);
    }

    static class_5250 method_43473() {
        return new class_5250("", null);
    }

    @Override
    String getString();

    class_5250 method_27661();
}
