// Stand-in for the game's SimpleOption (intermediary class_7172).
package net.minecraft;

public class class_7172<T> {
    private T value;

    public class_7172(T value) {
        this.value = value;
    }

    public T method_41753() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
