// Stand-in for the game's ServerAddress (intermediary class_639): a server's host and port.
package net.minecraft;

public final class class_639 {
    private final String host;
    private final int port;

    private class_639(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** Parses "host" or "host:port" (the game's default port is 25565). */
    public static class_639 method_2950(String address) {
        int colon = address.lastIndexOf(':');
        if (colon > 0 && address.indexOf(':') == colon) {
            try {
                return new class_639(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
            } catch (NumberFormatException ignored) {
                // not a port: the whole text is the host
            }
        }
        return new class_639(address, 25565);
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
