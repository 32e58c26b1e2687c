/*
 * Draws a ring of eight emote slots around the screen centre and picks one from the mouse
 * direction. Each method_25394 call stores the mouse position, recomputes `selected` and draws.
 * Each method_25393 call holds the movement keys up and polls the wheel key. The first call that
 * finds the key up closes the screen and hands the selected slot to EmoteWheelState.playSlot.
 * Labels come from EmoteWheelState.slots matched by id against CosmeticCatalog.items.
 */
package net.valdator.hud.client.cosmetics

import net.valdator.hud.client.mixin.KeyBindingAccessor
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3675
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

@Suppress("UNUSED")
class EmoteWheelScreen : class_437(class_2561.method_43470("Колесо анимаций")) {
    /**
     * -1 means the cursor is in the centre dead zone; 0..7 is a slot index.
     */
    private var selected = -1
    private var lastMouseX = 0.0
    private var lastMouseY = 0.0
    /**
     * Makes the release step run at most once per screen instance.
     */
    private var released = false

    override fun method_25421(): Boolean = false

    override fun method_57734(delta: Float) = Unit

    override fun method_25420(context: class_332, mouseX: Int, mouseY: Int, delta: Float) = Unit

    override fun method_25393() {
        super.method_25393()
        // Держим клавиши движения отпущенными, чтобы зажатые ранее WASD/Space
        // не продолжили двигать игрока, пока открыто колесо.
        val options = class_310.method_1551().field_1690
        options.field_1894.method_23481(false)
        options.field_1881.method_23481(false)
        options.field_1913.method_23481(false)
        options.field_1849.method_23481(false)
        options.field_1903.method_23481(false)
        options.field_1832.method_23481(false)
        options.field_1867.method_23481(false)
        if (!released && !isPhysicalWheelKeyDown()) {
            released = true
            // The selection is copied before the screen is cleared, and -1 falls outside the range
            // check, so cancelling plays nothing.
            val activated = selected
            class_310.method_1551().method_1507(null)
            if (activated in 0 until 8)
                EmoteWheelState.playSlot(activated)
        }
    }

    /**
     * For a keyboard or mouse binding it asks GLFW for the raw key or button state on the game
     * window; other key types use the binding's own method_1434.
     */
    private fun isPhysicalWheelKeyDown(): Boolean {
        val client = class_310.method_1551()
        val key = (EmoteWheelController.keyBinding as KeyBindingAccessor).`valdator$getBoundKey`()
        return when (key.method_1442()) {
            class_3675.class_307.field_1668 -> GLFW.glfwGetKey(
                client.method_22683().method_4490(),
                key.method_1444()
            ) == GLFW.GLFW_PRESS
            class_3675.class_307.field_1672 -> org.lwjgl.glfw.GLFW.glfwGetMouseButton(
                client.method_22683().method_4490(),
                key.method_1444()
            ) == org.lwjgl.glfw.GLFW.GLFW_PRESS
            else -> EmoteWheelController.keyBinding.method_1434()
        }
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        lastMouseX = mouseX.toDouble()
        lastMouseY = mouseY.toDouble()
        updateSelection(mouseX.toDouble(), mouseY.toDouble())

        context.method_25294(0, 0, field_22789, field_22790, 0x72000000)
        val cx = field_22789 / 2
        val cy = field_22790 / 2
        // Sizes scale with the shorter side; on 1920x1080 the radius is 264.6 and the card width
        // is 216, clamped to 116.
        val radius = min(field_22789, field_22790) * 0.245f
        val cardW = (min(field_22789, field_22790) * 0.20f).toInt().coerceIn(82, 116)
        val cardH = 34
        val slots = EmoteWheelState.slots()

        repeat(8) { index ->
            val angle = -PI / 2 + index * PI / 4
            val x = (cx + cos(angle) * radius - cardW / 2).toInt()
            val y = (cy + sin(angle) * radius - cardH / 2).toInt()
            val active = index == selected
            panel(context, x, y, cardW, cardH,
                if (active) 0xf03f82d4.toInt() else 0xe8191b20.toInt(),
                if (active) 0xff91c3ff.toInt() else 0xff50545e.toInt())
            // slots() must have at least eight entries; a null or unknown id shows as an empty
            // sector.
            val id = slots[index]
            val item = id?.let { found -> CosmeticCatalog.items.firstOrNull { it.id == found } }
            context.method_25303(field_22793, (index + 1).toString(), x + 6, y + 6,
                if (active) 0xffffffff.toInt() else 0xffa66bff.toInt())
            val label = item?.name ?: "Не назначено"
            // The name is trimmed to the card width less the 27 px used by the number column.
            context.method_25303(field_22793, field_22793.method_27523(label, cardW - 27),
                x + 20, y + 6,
                if (item == null) 0xff858891.toInt() else 0xfff5f5f7.toInt())
            context.method_25303(field_22793, if (item == null) "Пустой сектор" else "Отпустите R",
                x + 20, y + 19,
                if (active) 0xffd8eaff.toInt() else 0xff92959e.toInt())
        }

        panel(context, cx - 45, cy - 20, 90, 40, 0xee111318.toInt(), 0xff4b4f59.toInt())
        context.method_25300(field_22793,
            if (selected == -1) "Отмена" else "Анимация",
            cx, cy - 8, 0xfff5f5f7.toInt())
        context.method_25300(field_22793, "Удерживайте R",
            cx, cy + 5, 0xff92959e.toInt())
        context.method_25300(field_22793, "КОЛЬЦО АНИМАЦИЙ",
            cx, (cy - radius - 54).toInt(), 0xffa66bff.toInt())

        super.method_25394(context, mouseX, mouseY, delta)
    }

    /**
     * The dead zone is 9% of the shorter side. Adding PI/2 puts up at 0, and PI/8 centres each 45°
     * sector on its card. With the mouse due right, atan2 = 0, so the offset angle is 5PI/8, which
     * divided by PI/4 gives 2.5, and the slot is 2. The final % 8 folds a rounding result of 8
     * back to 0.
     */
    private fun updateSelection(mouseX: Double, mouseY: Double) {
        val dx = mouseX - field_22789 / 2.0
        val dy = mouseY - field_22790 / 2.0
        if (sqrt(dx * dx + dy * dy) < min(field_22789, field_22790) * 0.09) {
            selected = -1
            return
        }
        val angle = atan2(dy, dx)
        val normalized = (angle + PI / 2 + PI / 8 + 2 * PI) % (2 * PI)
        val wheelSlot = (normalized / (PI / 4)).toInt() % 8
        selected = wheelSlot
    }

    /**
     * The border colour fills the whole rectangle, then the fill covers it inset by 1 px, leaving
     * a one-pixel outline.
     */
    private fun panel(context: class_332, x: Int, y: Int, w: Int, h: Int, fill: Int, border: Int) {
        context.method_25294(x, y, x + w, y + h, border)
        context.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, fill)
    }

    /**
     * This clears the screen the same way the release path does but plays no slot.
     */
    override fun method_25419() {
        class_310.method_1551().method_1507(null)
    }
}
