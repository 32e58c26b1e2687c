// Stand-in for the mod loader API's Event class.
package net.fabricmc.fabric.api.event;

/** A list of listeners of type T, called together through {@link #invoker()}. */
public abstract class Event<T> {
    protected volatile T invoker;

    /** The callback that calls every registered listener. */
    public final T invoker() {
        return invoker;
    }

    public abstract void register(T listener);
}
