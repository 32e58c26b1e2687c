// Stand-in for the game's Util (intermediary class_156): the operating system's link opener.
package net.minecraft;

public final class class_156 {
    private static final class_158 OPERATING_SYSTEM = new class_158();

    private class_156() {
    }

    public static class_158 method_668() {
        return OPERATING_SYSTEM;
    }

    /** Stand-in for the game's Util.OperatingSystem (intermediary class_156.class_158). */
    public static final class class_158 {
        /** Opens a link in the browser; the stand-in has none, so it prints the link. */
        public void method_670(String url) {
            System.out.println("[host] open link " + url);
        }
    }
}
