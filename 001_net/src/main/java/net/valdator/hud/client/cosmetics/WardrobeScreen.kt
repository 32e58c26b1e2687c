/*
 * Builds the wardrobe with Compose: a left panel holds the currency balances, the large try-on
 * area, the selected item's details with their actions, and a status line; a right panel holds
 * slot filter buttons and a four-column grid of cards. Empty boxes in the layout write their root
 * bounds into `previews` from `onGloballyPositioned`. `renderOverCompose` then scales those bounds
 * into GUI units and hands them to `HybridWardrobePreviewLayer`, which draws the player in each
 * area; `compositeAfterCompose` lets the layer composite its output. Every composable reads
 * `frame`, which goes up each frame, so catalogue, profile and shop changes made elsewhere show at
 * once. Opening the screen starts the catalogue, profile and shop; removing it clears the preview
 * and closes the layer.
 */
package net.valdator.hud.client.cosmetics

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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import net.minecraft.class_310
import net.minecraft.class_332
import net.valdator.hud.client.compose.CubeComposeScreen
import net.valdator.hud.client.ui.CubeBadge
import net.valdator.hud.client.ui.CubeButton
import net.valdator.hud.client.ui.CubeDimens
import net.valdator.hud.client.ui.CubePanel
import net.valdator.hud.client.ui.CubeScrollColumn
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType
import net.valdator.hud.client.ui.fitDensity
import kotlin.math.sin

/**
 * The wardrobe and shop: the catalogue's cosmetics the server lets this player see, by slot, each with a
 * preview of the player wearing it; the chosen one is tried on in the large preview and can be put on, taken
 * off, bought or (an emote) placed in the emote wheel.
 */
class WardrobeScreen : CubeComposeScreen() {
    /**
     * The key is "large" for the try-on area and "card:<id>" for each card. Each key is
     * overwritten whenever its box is laid out again, and card keys are pruned in `compose` when a
     * card leaves the grid.
     */
    private val previews = mutableStateMapOf<String, Preview>()
    /**
     * Owned by this screen: it is resized in `method_25410` and closed in `method_25432`.
     */
    private val previewLayer = HybridWardrobePreviewLayer()
    /**
     * Start of the clock for the large preview's sway; it is set again in `method_25426`, so the
     * sway restarts from the middle each time the screen is set up.
     */
    private var openedAt = System.nanoTime()
    /**
     * Counter raised once per frame by the `LaunchedEffect` in `compose`; a composable that reads
     * it recomposes every frame.
     */
    private var frame by mutableIntStateOf(0)

    /**
     * The 900 and 500 match the fixed size of the root `Row` in `compose`, so the two must change
     * together.
     */
    override fun sceneDensity(baseDensity: Float, framebufferWidth: Int, framebufferHeight: Int): Float =
        fitDensity(baseDensity, framebufferWidth, framebufferHeight, 900f, 500f)

    /**
     * Calls `super` first, then restarts the sway clock and asks the catalogue, profile and shop
     * for fresh data.
     */
    override fun method_25426() {
        super.method_25426()
        openedAt = System.nanoTime()
        CosmeticCatalog.initialize()
        CosmeticsClientState.refreshProfile()
        CosmeticShop.requestOpen()
    }

    @Composable
    override fun compose() {
        // The catalogue, profile and shop change from other threads and packets; each part that shows
        // them reads the frame counter, so it recomposes every frame and they show at once.
        LaunchedEffect(Unit) { while (true) withFrameNanos { frame++ } }
        // The bare read subscribes this composable to the frame counter.
        frame
        // Null means every slot is shown, which is what "Все" selects.
        var slotFilter by remember { mutableStateOf<String?>(null) }
        // Only the id is kept. The item itself is looked up again on each recomposition, so it
        // reflects the current catalogue.
        var selectedId by remember { mutableStateOf<String?>(null) }
        // Only items `canView` allows are listed; the slot buttons, grid and selection are all
        // built from this list.
        val items = CosmeticCatalog.items.filter { CosmeticsClientState.canView(it.id) }
        // Null when nothing is chosen or the chosen item is no longer viewable; the details then
        // fall back to the hint text.
        val selected = items.firstOrNull { it.id == selectedId }

        Box(Modifier.fillMaxSize().background(CubeStyle.scrim), contentAlignment = Alignment.Center) {
            Row(Modifier.width(900.dp).height(500.dp), horizontalArrangement = Arrangement.spacedBy(CubeDimens.gap12)) {
                CubePanel(Modifier.width(280.dp).fillMaxHeight()) {
                    Column(Modifier.fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(CubeDimens.gap8)) {
                        Text("ГАРДЕРОБ", color = CubeStyle.text, fontSize = CubeType.heading, fontWeight = FontWeight.Bold)
                        Text(
                            "Кубиты: ${CosmeticShop.kubits?.let(CosmeticShop::format) ?: "—"} · " +
                                "Покегемы: ${CosmeticShop.pokegems?.let(CosmeticShop::format) ?: "—"}",
                            color = CubeStyle.gold, fontSize = CubeType.caption
                        )
                        // Left empty on purpose: the player is drawn over it later. It registers
                        // with no slot or id and `large = true`.
                        Box(
                            Modifier.fillMaxWidth().height(220.dp).background(CubeStyle.pit, RoundedCornerShape(CubeDimens.radiusControl))
                                .onGloballyPositioned { previews["large"] = Preview(it.boundsInRoot(), null, null, true) }
                        )
                        if (selected != null) Details(selected) else {
                            Text("Выберите предмет, чтобы примерить его.", color = CubeStyle.muted, fontSize = CubeType.caption)
                        }
                        Spacer(Modifier.weight(1f))
                        StatusLine()
                        // Enabled only while at least one slot is equipped.
                        CubeButton("Снять всё", modifier = Modifier.fillMaxWidth(),
                            enabled = CosmeticsClientState.equipped().isNotEmpty()) { CosmeticsClientState.unequipAll() }
                    }
                }
                CubePanel(Modifier.weight(1f).fillMaxHeight()) {
                    Column(verticalArrangement = Arrangement.spacedBy(CubeDimens.gap8)) {
                        // Slots keep the order in which they first appear in the catalogue, one
                        // button each.
                        val slots = items.map { it.slot }.distinct()
                        Row(horizontalArrangement = Arrangement.spacedBy(CubeDimens.gap6)) {
                            CubeButton("Все", selected = slotFilter == null) { slotFilter = null }
                            slots.forEach { slot -> CubeButton(slotTitle(slot), selected = slotFilter == slot) { slotFilter = slot } }
                        }
                        Text(CosmeticCatalog.status, color = CubeStyle.muted, fontSize = CubeType.caption)
                        // The filter compares slot strings exactly, while `slotTitle` ignores
                        // case.
                        val shown = items.filter { slotFilter == null || it.slot == slotFilter }
                        // Cards of hidden slots leave the layout, so their previews are dropped with them.
                        previews.keys.removeAll { key -> key.startsWith("card:") && shown.none { "card:${it.id}" == key } }
                        CubeScrollColumn(Modifier.fillMaxSize()) {
                            // Four cards per row. For example, six cards make one row of 4 and one
                            // of 2.
                            shown.chunked(4).forEach { row ->
                                Row(horizontalArrangement = Arrangement.spacedBy(CubeDimens.gap8)) {
                                    row.forEach { item ->
                                        Card(item, item.id == selectedId, Modifier.weight(1f)) {
                                            selectedId = item.id
                                            CosmeticsClientState.preview(item.slot, item.id)
                                        }
                                    }
                                    // Pads a short last row with empty weighted spacers so its
                                    // cards keep the same width as full rows; a row of 2 gets 2
                                    // spacers.
                                    repeat(4 - row.size) { Spacer(Modifier.weight(1f)) }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Composable
    private fun Card(item: CosmeticItem, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
        frame
        val shape = RoundedCornerShape(CubeDimens.radiusControl)
        Column(
            modifier.height(150.dp).background(if (selected) CubeStyle.AccentSoft else CubeStyle.card, shape)
                .border(if (selected) 2.dp else 1.dp, if (selected) CubeStyle.accentBorder else CubeStyle.border, shape)
                .clickable(onClick = onClick).padding(CubeDimens.gap6)
        ) {
            // Empty area the player preview for this card is drawn over; its bounds are stored
            // under "card:<id>" with the card's slot and id.
            Box(
                Modifier.fillMaxWidth().height(96.dp)
                    .onGloballyPositioned { previews["card:${item.id}"] = Preview(it.boundsInRoot(), item.slot, item.id, false) }
            )
            Text(item.name, color = CubeStyle.text, fontSize = CubeType.label, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Text and colour come from the same checks, in the same order: equipped, then owned,
            // then for sale.
            Text(stateText(item), color = stateColor(item), fontSize = CubeType.caption, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }

    @Composable
    private fun Details(item: CosmeticItem) {
        frame
        Column(verticalArrangement = Arrangement.spacedBy(CubeDimens.gap6)) {
            Row(horizontalArrangement = Arrangement.spacedBy(CubeDimens.gap6), verticalAlignment = Alignment.CenterVertically) {
                Text(item.name, color = CubeStyle.text, fontSize = CubeType.title, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                CubeBadge(item.rarity.uppercase(), rarityColor(item.rarity))
            }
            if (item.description.isNotBlank()) Text(item.description, color = CubeStyle.muted, fontSize = CubeType.caption, maxLines = 2)
            // Either the catalogue's own flag or the client state can mark an item as owned.
            val owned = item.owned || CosmeticsClientState.isOwned(item.id)
            val isEmote = item.slot.equals("EMOTE", ignoreCase = true)
            // The branches are checked in order. An owned emote goes to the wheel controls, any
            // other owned item gets a wear/remove toggle, and anything not owned gets the purchase
            // options.
            when {
                owned && isEmote -> EmoteActions(item)
                owned -> {
                    val worn = CosmeticsClientState.equipped()[item.slot] == item.id
                    // While the item is not worn, the "Надеть" button is drawn selected.
                    CubeButton(if (worn) "Снять" else "Надеть", selected = !worn, modifier = Modifier.fillMaxWidth()) {
                        if (worn) CosmeticsClientState.unequip(item.slot) else CosmeticsClientState.equip(item.slot, item.id)
                    }
                }
                else -> BuyActions(item)
            }
        }
    }

    @Composable
    private fun EmoteActions(item: CosmeticItem) {
        frame
        // The code treats a negative value as "not in the wheel".
        val slot = EmoteWheelState.slotOf(item.id)
        // Sectors are shown counting from 1; sector index 0 reads "сектор 1".
        Text(if (slot >= 0) "В колесе анимаций: сектор ${slot + 1}" else "Поставьте анимацию в сектор колеса:",
            color = CubeStyle.muted, fontSize = CubeType.caption)
        Row(horizontalArrangement = Arrangement.spacedBy(CubeDimens.gap4)) {
            repeat(EmoteWheelState.SLOT_COUNT) { index ->
                CubeButton((index + 1).toString(), selected = index == slot, modifier = Modifier.weight(1f), height = 26.dp) {
                    // Clicking the sector that already holds this emote clears it; any other
                    // sector gets this emote assigned.
                    if (index == slot) EmoteWheelState.clearSlot(index) else EmoteWheelState.assign(index, item.id)
                }
            }
        }
        if (slot >= 0) {
            CubeButton("Проиграть", modifier = Modifier.fillMaxWidth()) {
                // The emote plays on the player in the world, so the wardrobe closes first.
                method_25419()
                // `slot` is the value read at composition, taken before the screen closed.
                EmoteWheelState.playSlot(slot)
            }
        }
    }

    @Composable
    private fun BuyActions(item: CosmeticItem) {
        frame
        // The offer decides whether a purchase is possible and the price in each currency.
        val offer = CosmeticShop.offer(item)
        // When the item cannot be bought, only the title of `offer.other`, plus the note if there
        // is one, is shown, and no buttons.
        if (!offer.purchasable) {
            Text(offer.other.title + if (offer.note.isNotBlank()) " · ${offer.note}" else "", color = CubeStyle.muted, fontSize = CubeType.caption)
            return
        }
        Row(horizontalArrangement = Arrangement.spacedBy(CubeDimens.gap6)) {
            // One button per currency with a positive price. Both buttons are disabled while a
            // purchase is pending, so no second request goes out before the answer.
            if (offer.kubits > 0) {
                CubeButton("${CosmeticShop.format(offer.kubits)} кубитов", enabled = !CosmeticShop.pending, modifier = Modifier.weight(1f)) {
                    CosmeticShop.buy(item.id, CosmeticSource.KUBITS)
                }
            }
            if (offer.pokegems > 0) {
                CubeButton("${CosmeticShop.format(offer.pokegems)} покегемов", enabled = !CosmeticShop.pending, modifier = Modifier.weight(1f)) {
                    CosmeticShop.buy(item.id, CosmeticSource.POKEGEMS)
                }
            }
        }
    }

    /** The newest of: a purchase answer, a sync error, the shop waiting for an answer. */
    @Composable
    private fun StatusLine() {
        frame
        val result = CosmeticShop.lastResult
        val error = CosmeticsClientState.error()
        // Pending comes first, then the last purchase result, then the sync error; when none
        // applies, the line is empty.
        when {
            CosmeticShop.pending -> Text("Покупка…", color = CubeStyle.muted, fontSize = CubeType.caption)
            result != null -> Text(
                result.message.ifBlank { if (result.ok) "Покупка совершена" else "Покупка не удалась" },
                color = if (result.ok) CubeStyle.success else CubeStyle.danger, fontSize = CubeType.caption
            )
            error.isNotBlank() -> Text(error, color = CubeStyle.danger, fontSize = CubeType.caption)
        }
    }

    /**
     * "Equipped" is checked before "owned", so a worn item reads "Надето", not "Есть". An item
     * that is not owned shows its price in the offer's source currency, or the source's title for
     * any other source.
     */
    private fun stateText(item: CosmeticItem): String = when {
        CosmeticsClientState.equipped()[item.slot] == item.id -> "Надето"
        item.owned || CosmeticsClientState.isOwned(item.id) -> "Есть"
        else -> CosmeticShop.offer(item).let { offer ->
            when (offer.source) {
                CosmeticSource.KUBITS -> "${CosmeticShop.format(offer.kubits)} кубитов"
                CosmeticSource.POKEGEMS -> "${CosmeticShop.format(offer.pokegems)} покегемов"
                else -> offer.source.title
            }
        }
    }

    /**
     * Same order of checks as `stateText`, so each card's text and colour always agree.
     */
    private fun stateColor(item: CosmeticItem): Color = when {
        CosmeticsClientState.equipped()[item.slot] == item.id -> CubeStyle.success
        item.owned || CosmeticsClientState.isOwned(item.id) -> CubeStyle.text
        else -> CubeStyle.gold
    }

    /**
     * Case-insensitive. COMMON, and any rarity not listed, get the muted colour.
     */
    private fun rarityColor(rarity: String): Color = when (rarity.uppercase()) {
        "UNCOMMON" -> CubeStyle.success
        "RARE" -> CubeStyle.accent
        "EPIC" -> CubeStyle.Brand
        "LEGENDARY" -> CubeStyle.gold
        else -> CubeStyle.muted
    }

    /**
     * An unknown slot is shown with only its first letter in capitals; "SHOULDER" becomes
     * "Shoulder".
     */
    private fun slotTitle(slot: String): String = when (slot.uppercase()) {
        "HEAD", "HAT" -> "Голова"
        "BACK" -> "Спина"
        "WINGS" -> "Крылья"
        "CAPE" -> "Плащ"
        "TAIL" -> "Хвост"
        "PET" -> "Питомцы"
        "AURA", "EFFECT" -> "Эффекты"
        "EMOTE" -> "Анимации"
        else -> slot.lowercase().replaceFirstChar { it.uppercase() }
    }

    /** Draws the player previews into the areas the layout left for them (compose pixels to GUI units). */
    override fun renderOverCompose(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val client = class_310.method_1551()
        // Converts layout pixels to GUI units; `coerceAtLeast(1)` keeps a zero-sized framebuffer
        // from dividing by zero. For example, a GUI width of 480 over a 1920-pixel framebuffer
        // gives sx = 0.25, so a box at x = 400 is drawn at 100.
        val sx = field_22789.toFloat() / client.method_22683().method_4480().coerceAtLeast(1)
        val sy = field_22790.toFloat() / client.method_22683().method_4507().coerceAtLeast(1)
        // Seconds since `openedAt`, used only for the sway.
        val seconds = (System.nanoTime() - openedAt) / 1_000_000_000f
        // Every preview registered in the map is drawn each frame; the large one included.
        previewLayer.render(context, previews.values.map { preview ->
            // Back cosmetics are shown from behind; the large preview sways slowly.
            val fromBehind = preview.slot?.uppercase() in setOf("BACK", "WINGS", "CAPE", "TAIL")
            // Back slots use a yaw of 20 and all others 160; the large preview ignores this value.
            val yaw = if (fromBehind) 20f else 160f
            HybridWardrobePreviewLayer.View(
                (preview.rect.left * sx).toInt(),
                (preview.rect.top * sy).toInt(),
                (preview.rect.width * sx).toInt(),
                (preview.rect.height * sy).toInt(),
                preview.slot,
                preview.cosmeticId,
                if (preview.large) 180f + 35f * sin(seconds * 0.8f) else yaw,
                0f,
                1f,
                large = preview.large
            )
        })
    }

    /**
     * Runs once Compose has drawn, so the layer's output is combined after the Compose scene.
     */
    override fun compositeAfterCompose() = previewLayer.composite()

    override fun method_25410(client: class_310, width: Int, height: Int) {
        // The layer is resized before `super` runs the screen's resize.
        previewLayer.resize()
        super.method_25410(client, width, height)
    }

    override fun method_25432() {
        // The previewed loadout is cleared before the layer is closed and `super` runs.
        CosmeticsClientState.clearPreview()
        previewLayer.close()
        super.method_25432()
    }

    /**
     * `rect` is in Compose root pixels. `slot` and `cosmeticId` are null for the large try-on,
     * which shows the current preview.
     */
    private data class Preview(val rect: Rect, val slot: String?, val cosmeticId: String?, val large: Boolean)
}
