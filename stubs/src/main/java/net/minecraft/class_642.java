// Stand-in for the game's ServerInfo (intermediary class_642): a server entry (the stand-in keeps its name).
package net.minecraft;

public class class_642 {
    private final String name;

    public class_642(String name, String address, class_8678 type) {
        this.name = name;
    }

    /** The stand-in host's view of the entry's name. */
    public String name() {
        return name;
    }

    /** Stand-in for the game's ServerInfo.ServerType (intermediary class_642.class_8678). */
    public enum class_8678 {
        field_45611
    }
}
