// Stand-in for the game's DisconnectionInfo (intermediary class_9812): why a connection ended.
package net.minecraft;

public record class_9812(class_2561 reason) {
}
