// Stand-in for the game's Identifier (intermediary class_2960): a "namespace:path" pair.
package net.minecraft;

/**
 * Unlike the game's Identifier, this stub does not implement Comparable.
 */
public final class class_2960 {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static class_2960 method_60655(String namespace, String path) {
        if (!valid(namespace, "._-") || !valid(path, "._-/")) {
            // Throws IllegalArgumentException here, where the game throws its own
            // InvalidIdentifierException.
            throw new IllegalArgumentException("Invalid identifier: " + namespace + ":" + path);
        }
        return new class_2960(namespace, path);
    }

    /** Parses "ns:path" (no colon means the "minecraft" namespace); null when it is not a valid id. */
    public static class_2960 method_12829(String id) {
        int colon = id.indexOf(':');
        String ns = colon >= 0 ? id.substring(0, colon) : "minecraft";
        String path = colon >= 0 ? id.substring(colon + 1) : id;
        if (ns.isEmpty()) {
            ns = "minecraft";
        }
        if (!valid(ns, "._-") || !valid(path, "._-/")) {
            return null;
        }
        return new class_2960(ns, path);
    }

    private static boolean valid(String s, String extra) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || extra.indexOf(c) >= 0)) {
                return false;
            }
        }
        return true;
    }

    public String getNamespace() {
        return namespace;
    }

    public String method_12832() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 && ((class_2960) o).namespace.equals(namespace)
                && ((class_2960) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
