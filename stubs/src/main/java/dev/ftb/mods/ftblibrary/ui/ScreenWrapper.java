// Stand-in for the FTB Library mod's ScreenWrapper: a game screen that shows one of the library's GUIs.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class ScreenWrapper extends class_437 {
    private final QuestScreen gui;

    public ScreenWrapper(QuestScreen gui) {
        super(class_2561.method_43470(gui.title()));
        this.gui = gui;
    }

    public QuestScreen getGui() {
        return gui;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, title, field_22789 / 2, 20, 0xFFFFFFFF);
    }
}
