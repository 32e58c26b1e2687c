// Stand-in for the game's ConnectScreen (intermediary class_412): connecting to a server.
package net.minecraft;

import standin.game.Server;

public final class class_412 {
    private class_412() {
    }

    /** Connects to the server: the stand-in game server is the only one there is, so this joins it. */
    public static void method_36877(class_437 parent, class_310 client, class_639 address, class_642 info,
                                    boolean quickPlay, class_9112 cookies) {
        System.out.println("[host] connect " + info.name() + " " + address);
        Server.join();
    }
}
