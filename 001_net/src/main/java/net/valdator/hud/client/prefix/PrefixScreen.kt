/*
 * Shows the chat prefix menu: a large area with the player wearing the chosen prefix, and a grid
 * of cards with the offered prefixes. Compose lays out empty boxes and records where each one
 * lands in `areas`. After Compose has drawn, renderOverCompose converts those rectangles to GUI
 * coordinates and has the two preview layers draw the player and the prefix texts into them.
 * PrefixClientState is read straight from its fields rather than from Compose state, so a frame
 * counter forces the recomposition that picks up new packets. Clicks on cards and on the remove
 * button go to PrefixClientState.select, and the server's answer comes back through that same
 * state.
 */
package net.valdator.hud.client.prefix

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import net.minecraft.class_310
import net.minecraft.class_332
import net.valdator.hud.client.compose.CubeComposeScreen
import net.valdator.hud.client.cosmetics.HybridPrefixPreviewLayer
import net.valdator.hud.client.cosmetics.HybridWardrobePreviewLayer
import net.valdator.hud.client.ui.CubeButton
import net.valdator.hud.client.ui.CubeDimens
import net.valdator.hud.client.ui.CubePanel
import net.valdator.hud.client.ui.CubeScrollColumn
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType
import net.valdator.hud.client.ui.fitDensity

/**
 * The chat prefix menu: the player with the chosen prefix over the head, and each prefix the server offers
 * as a card with its text; an available one is chosen with a click.
 */
class PrefixScreen : CubeComposeScreen() {
    /**
     * Holds root-coordinate bounds keyed "large" for the player area and "card:<id>" for each
     * card's text strip; it is filled during layout and read by renderOverCompose.
     */
    private val areas = mutableStateMapOf<String, Rect>()
    private val players = HybridWardrobePreviewLayer()
    private val texts = HybridPrefixPreviewLayer()
    /**
     * Bumped once per frame by the effect in compose; reading it is what makes a composable
     * recompose every frame.
     */
    private var frame by mutableIntStateOf(0)

    /**
     * Passes fitDensity the same 760 by 440 dp size as the main Row below.
     */
    override fun sceneDensity(baseDensity: Float, framebufferWidth: Int, framebufferHeight: Int): Float =
        fitDensity(baseDensity, framebufferWidth, framebufferHeight, 760f, 440f)

    @Composable
    override fun compose() {
        // Packets change the state between frames; the parts that show it read the frame counter, so
        // they recompose every frame.
        LaunchedEffect(Unit) { while (true) withFrameNanos { frame++ } }
        // Reading the counter subscribes this scope to it, so PrefixClientState, which is not
        // Compose state, is read again on every frame.
        frame
        val prefixes = PrefixClientState.prefixes
        Box(Modifier.fillMaxSize().background(CubeStyle.scrim), contentAlignment = Alignment.Center) {
            Row(Modifier.width(760.dp).height(440.dp), horizontalArrangement = Arrangement.spacedBy(CubeDimens.gap12)) {
                CubePanel(Modifier.width(260.dp).fillMaxHeight()) {
                    Column(Modifier.fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(CubeDimens.gap8)) {
                        Text("ПРЕФИКС В ЧАТЕ", color = CubeStyle.text, fontSize = CubeType.heading, fontWeight = FontWeight.Bold)
                        // An empty box; only its bounds matter, because the player and the worn
                        // prefix are drawn over it after Compose.
                        Box(
                            Modifier.fillMaxWidth().height(280.dp).background(CubeStyle.pit, RoundedCornerShape(CubeDimens.radiusControl))
                                .onGloballyPositioned { areas["large"] = it.boundsInRoot() }
                        )
                        Spacer(Modifier.weight(1f))
                        // The message is empty until the first result arrives, so nothing shows
                        // before a choice is answered.
                        if (PrefixClientState.message.isNotBlank()) {
                            Text(PrefixClientState.message, color = if (PrefixClientState.messageOk) CubeStyle.success else CubeStyle.danger,
                                fontSize = CubeType.caption)
                        }
                        // Enabled only while a prefix is worn and no choice is pending; the empty
                        // id asks the server to take the prefix off.
                        CubeButton("Снять префикс", modifier = Modifier.fillMaxWidth(),
                            enabled = PrefixClientState.current.isNotEmpty() && !PrefixClientState.pending) { PrefixClientState.select("") }
                    }
                }
                CubePanel(Modifier.weight(1f).fillMaxHeight()) {
                    if (prefixes.isEmpty()) {
                        Text("Нет доступных префиксов", color = CubeStyle.muted, fontSize = CubeType.body)
                    }
                    // Drops bounds of cards whose prefix is no longer offered, so
                    // renderOverCompose does not draw text where a card used to be. For example,
                    // going from prefixes [a, b] to [a] removes "card:b"; "large" is untouched
                    // because of the prefix check.
                    areas.keys.removeAll { key -> key.startsWith("card:") && prefixes.none { "card:${it.id}" == key } }
                    CubeScrollColumn(Modifier.fillMaxSize()) {
                        // Cards go three to a row.
                        prefixes.chunked(3).forEach { row ->
                            Row(horizontalArrangement = Arrangement.spacedBy(CubeDimens.gap8)) {
                                row.forEach { Card(it, Modifier.weight(1f)) }
                                // Pads a short last row with spacers so its cards keep a third of
                                // the width; for example, 7 prefixes give rows of 3, 3 and 1, and
                                // the last row gets 2 spacers.
                                repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
                            }
                        }
                    }
                }
            }
        }
    }

    @Composable
    private fun Card(prefix: PrefixClientState.Prefix, modifier: Modifier) {
        // Card reads the counter too, because its parameters may not change when only the worn or
        // pending state does, and it could otherwise be skipped.
        frame
        val worn = prefix.id == PrefixClientState.current
        val shape = RoundedCornerShape(CubeDimens.radiusControl)
        Column(
            modifier.height(96.dp).background(if (worn) CubeStyle.AccentSoft else CubeStyle.card, shape)
                .border(if (worn) 2.dp else 1.dp, if (worn) CubeStyle.accentBorder else CubeStyle.border, shape)
                .clickable(enabled = prefix.owned && !worn && !PrefixClientState.pending) { PrefixClientState.select(prefix.id) }
                .padding(CubeDimens.gap6)
        ) {
            // The strip stays empty here; its bounds are stored under the prefix id so the prefix
            // text can be drawn into it later.
            Box(Modifier.fillMaxWidth().height(40.dp).background(CubeStyle.pit, shape).onGloballyPositioned { areas["card:${prefix.id}"] = it.boundsInRoot() })
            Text(prefix.name, color = CubeStyle.text, fontSize = CubeType.label, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(
                when {
                    // Worn wins over owned; a prefix that is not owned shows the server's hint, or
                    // a generic label when the hint is blank.
                    worn -> "Выбран"
                    prefix.owned -> "Доступен"
                    else -> prefix.hint.ifBlank { "Недоступен" }
                },
                color = if (worn) CubeStyle.success else if (prefix.owned) CubeStyle.muted else CubeStyle.gold,
                fontSize = CubeType.caption, maxLines = 1, overflow = TextOverflow.Ellipsis
            )
        }
    }

    /** The player in the large area, then the prefix texts over it and in the cards. */
    override fun renderOverCompose(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val client = class_310.method_1551()
        // Scales from Compose root coordinates to GUI coordinates, using the ratio of field_22789
        // to method_4480, and likewise for the heights. coerceAtLeast(1) keeps a zero size from
        // dividing by zero. For example, 960 over 1920 gives sx 0.5, so a left edge of 400 maps to
        // 200.
        val sx = field_22789.toFloat() / client.method_22683().method_4480().coerceAtLeast(1)
        val sy = field_22790.toFloat() / client.method_22683().method_4507().coerceAtLeast(1)
        fun Rect.gui() = listOf((left * sx).toInt(), (top * sy).toInt(), (width * sx).toInt(), (height * sy).toInt())
        // Null until the first layout has stored the area; the player layer then gets an empty
        // list.
        val large = areas["large"]?.gui()
        players.render(context, listOfNotNull(large?.let { (x, y, w, h) ->
            HybridWardrobePreviewLayer.View(x, y, w, h, "PREFIX", null, 180f, 0f, 1f, large = true)
        }))
        // The player's profile name, or empty when there is no player.
        val name = client.field_1724?.method_7334()?.name.orEmpty()
        val wornText = PrefixClientState.prefixes.firstOrNull { it.id == PrefixClientState.current }?.text
        val views = mutableListOf<HybridPrefixPreviewLayer.View>()
        // The large label is the worn prefix text followed by the name, such as "[VIP] " plus the
        // name. listOfNotNull drops a missing prefix, leaving only the name.
        large?.let { (x, y, w, h) -> views += HybridPrefixPreviewLayer.View(x, y, w, h, listOfNotNull(wornText, name).joinToString(" "), true) }
        // Only cards whose bounds are already recorded get a text view.
        PrefixClientState.prefixes.forEach { prefix ->
            areas["card:${prefix.id}"]?.gui()?.let { (x, y, w, h) -> views += HybridPrefixPreviewLayer.View(x, y, w, h, prefix.text, false) }
        }
        texts.render(context, views)
    }

    /**
     * The player layer is composited before the text layer, so the prefix texts sit on top of the
     * model.
     */
    override fun compositeAfterCompose() {
        players.composite()
        texts.composite()
    }

    /**
     * Both layers are resized before the screen handles the new size.
     */
    override fun method_25410(client: class_310, width: Int, height: Int) {
        players.resize()
        texts.resize()
        super.method_25410(client, width, height)
    }

    /**
     * Both layers are closed before the screen itself closes.
     */
    override fun method_25432() {
        players.close()
        texts.close()
        super.method_25432()
    }
}
