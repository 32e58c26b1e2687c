/*
 * Checks that QuestShortcut.open and the FlashbackIntegration start, cancel and open-replays calls
 * each return false and leave field_1755 null, and that the recording state reads UNAVAILABLE.
 * This is what lets the menu show its notes in place of a screen.
 */
package net.valdator.hud.client.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.minecraft.class_310;
import net.valdator.hud.client.compat.FlashbackIntegration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.game.Game;
import standin.game.Server;
import standin.test.InGame;

/** Without FTB Quests and Flashback the shortcuts report failure and open nothing, so the menu shows its notes. */
@ExtendWith(InGame.class)
class MenuShortcutsTest {
    @Test
    void questAndReplayShortcutsFallBackWithoutTheOtherMods() {
        Server.line("join");
        Game.tick();
        class_310 client = class_310.method_1551();
        // A false result is paired with no screen opened, so callers can rely on the return value
        // alone.
        assertFalse(QuestShortcut.open());
        assertNull(client.field_1755);

        FlashbackIntegration integration = FlashbackIntegration.INSTANCE;
        assertEquals(FlashbackIntegration.RecordingState.UNAVAILABLE, integration.recordingState());
        assertFalse(integration.startRecording());
        assertFalse(integration.cancelRecording());
        // Even with a parent screen supplied, nothing is opened.
        assertFalse(integration.openReplays(new CubeTitleBootstrapScreen()));
        assertNull(client.field_1755);
    }
}
