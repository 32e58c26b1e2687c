// Stand-in for the game's MessageScreen (intermediary class_424): one centered message.
package net.minecraft;

public class class_424 extends class_437 {
    public class_424(class_2561 text) {
        super(text);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, title, field_22789 / 2, 70, 0xFFFFFFFF);
    }

    @Override
    public boolean method_25422() {
        return false;
    }
}
