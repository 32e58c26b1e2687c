// Stand-in for the game's Item (intermediary class_1792): an item with its registry id.
package net.minecraft;

public class class_1792 implements class_1935 {
    private final class_2960 id;

    public class_1792(class_2960 id) {
        this.id = id;
    }

    @Override
    public class_1792 asItem() {
        return this;
    }

    /** The name: its translation (item.<ns>.<path> or block.<ns>.<path>), else its path in title case. */
    public class_2561 method_7848() {
        String itemKey = "item." + id.getNamespace() + "." + id.method_12832().replace('/', '.');
        String blockKey = "block." + id.getNamespace() + "." + id.method_12832().replace('/', '.');
        class_2477 lang = class_2477.method_10517();
        if (!lang.method_48307(itemKey).equals(itemKey)) {
            return class_2561.method_43471(itemKey);
        }
        if (!lang.method_48307(blockKey).equals(blockKey)) {
            return class_2561.method_43471(blockKey);
        }
        StringBuilder sb = new StringBuilder();
        for (String word : id.method_12832().split("[_/]")) {
            if (!word.isEmpty()) {
                sb.append(sb.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return class_2561.method_43470(sb.toString());
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
