// Stand-in for the mod loader API's ClientSendMessageEvents.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

/** Messages the client sends; COMMAND fires for each chat command (without the slash). */
public final class ClientSendMessageEvents {
    public static final Event<Command> COMMAND = EventFactory.createArrayBacked(Command.class,
            listeners -> command -> {
                for (Command listener : listeners) {
                    listener.onSendCommandMessage(command);
                }
            });

    private ClientSendMessageEvents() {
    }

    @FunctionalInterface
    public interface Command {
        void onSendCommandMessage(String command);
    }
}
