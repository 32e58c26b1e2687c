// Stand-in for the game's ClientPlayNetworkHandler (intermediary class_634): the player list and chat commands.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import standin.game.Server;

public class class_634 {
    private final Map<UUID, class_640> players = new LinkedHashMap<>();

    /** A connection whose player list holds the local player. */
    public class_634(GameProfile self) {
        addPlayer(self);
    }

    /** Adds a player to the list (the stand-in server calls this). */
    public void addPlayer(GameProfile profile) {
        players.put(profile.getId(), new class_640(profile));
    }

    public void removePlayer(UUID id) {
        players.remove(id);
    }

    public Collection<class_640> method_2880() {
        return Collections.unmodifiableCollection(players.values());
    }

    /** Sends a chat command (no leading slash): the command event fires, then the server gets it. */
    public void method_45730(String command) {
        ClientSendMessageEvents.COMMAND.invoker().onSendCommandMessage(command);
        Server.printCommand(command);
    }
}
