// Stand-in for the game's CookieStorage (intermediary class_9112): cookies carried over a server transfer.
package net.minecraft;

public final class class_9112 {
    private class_9112() {
    }
}
