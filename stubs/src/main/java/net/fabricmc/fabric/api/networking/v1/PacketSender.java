// Stand-in for the mod loader API's PacketSender (the sender handed to JOIN listeners).
package net.fabricmc.fabric.api.networking.v1;

/** The connection's packet sender; the mod only receives it as a listener parameter. */
public interface PacketSender {
}
