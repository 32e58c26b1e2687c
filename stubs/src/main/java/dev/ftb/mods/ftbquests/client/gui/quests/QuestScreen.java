// Stand-in for the FTB Quests mod's quest book GUI (QuestScreen).
package dev.ftb.mods.ftbquests.client.gui.quests;

public final class QuestScreen {
    /** The title the wrapper shows. */
    public String title() {
        return "FTB Quests";
    }
}
