// Stand-in for the FTB Quests mod's client entry (FTBQuestsClient): opens the quest book.
package dev.ftb.mods.ftbquests.client;

import dev.ftb.mods.ftblibrary.ui.ScreenWrapper;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import net.minecraft.class_310;

public final class FTBQuestsClient {
    private FTBQuestsClient() {
    }

    /** Opens the quest book: its GUI inside the library's screen wrapper. */
    public static void openGui() {
        class_310.method_1551().method_1507(new ScreenWrapper(new QuestScreen()));
    }
}
