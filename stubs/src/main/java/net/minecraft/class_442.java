// Stand-in for the game's TitleScreen (intermediary class_442): the game's plain title.
package net.minecraft;

/**
 * Has no buttons, unlike the game's title screen.
 */
public class class_442 extends class_437 {
    public class_442() {
        super(class_2561.method_43470("Minecraft"));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_25300(field_22793, "Minecraft 1.21.1", field_22789 / 2, field_22790 / 3, 0xFFFFFFFF);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public boolean method_25422() {
        return false;
    }
}
