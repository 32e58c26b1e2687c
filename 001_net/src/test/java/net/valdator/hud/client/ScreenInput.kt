package net.valdator.hud.client

import androidx.compose.ui.platform.FrameRecomposer
import androidx.compose.ui.scene.ComposeScene
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsOwner
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import net.minecraft.class_310
import net.valdator.hud.client.compose.CubeComposeScreen
import standin.game.Game

/** Four ticks and frames, each followed by what the window's buffer swap does for a Compose screen, less the drawing. */
fun frames() = repeat(4) { Game.tick(); Game.frame(); layout(); Thread.sleep(20) }

private fun layout() {
    val screen = class_310.method_1551().field_1755 as? CubeComposeScreen ?: return
    fun <T> field(name: String) = CubeComposeScreen::class.java.getDeclaredField(name).apply { isAccessible = true }.get(screen) as T?
    field<FrameRecomposer>("frameRecomposer")?.performFrame(System.nanoTime())
    field<ComposeScene>("scene")?.measureAndLayout()
}

/** A left click (held for [holdMs]) at a window point (1280x720, GUI scale 2), as the game hands it to the screen. */
fun click(x: Int, y: Int, holdMs: Long = 0) {
    val client = class_310.method_1551()
    client.field_1729.setPosition(x.toDouble(), y.toDouble())
    frames()
    client.field_1755.method_25402(x / 2.0, y / 2.0, 0)
    val until = System.currentTimeMillis() + holdMs
    while (System.currentTimeMillis() < until) frames()
    client.field_1755.method_25406(x / 2.0, y / 2.0, 0)
    frames()
}

/** The texts the current Compose screen shows, read from its scene's semantics. */
fun shownTexts(): List<String> {
    val screen = class_310.method_1551().field_1755 as? CubeComposeScreen ?: return emptyList()
    val scene = CubeComposeScreen::class.java.getDeclaredField("scene").apply { isAccessible = true }.get(screen) ?: return emptyList()
    val owner = scene.javaClass.getDeclaredField("mainOwner").apply { isAccessible = true }.get(scene)
    val semantics = owner.javaClass.getDeclaredMethod("getSemanticsOwner").apply { isAccessible = true }.invoke(owner) as SemanticsOwner
    fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)
    return texts(semantics.unmergedRootSemanticsNode)
}
