/*
 * Builds the expedition hub's home screen and the navigation that moves between expedition pages.
 * Each navigation step first sends a named request through ExpeditionClientState and then opens
 * the target page, so fresh data is asked for as the page appears. The home composable asks for a
 * refresh on every composition, throttled by a file-level timestamp, and shows a loading block
 * until both home and catalog state exist. Once loaded, it lays out a hero, one card per slot and
 * a row of shortcut tiles wired to ExpNav.
 */
package net.valdator.hud.client.expedition

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Menu id handed to UiManager.openMainMenu when the home page opens.
 */
const val expeditionHomeGuiId = "valdator_expedition_home"

/**
 * Unlike openExpeditionHome, this also sends the "home" request before opening.
 */
fun openExpeditionHomePage() {
    ExpeditionClientState.request("home")
    openExpeditionHome()
}

// Общая навигация между страницами экспедиции.
class ExpNav(private val page: ExpPage) {
    /**
     * Clears the selected slot first, so home reopens with no slot chosen.
     */
    fun home() {
        HomePage.selectSlot(null)
        openExpeditionHomePage()
    }

    fun lootShop() {
        ExpeditionClientState.request("loot.shop")
        // The loot shop is opened with the "slot" argument.
        openExpeditionLootShop("slot")
    }

    fun marketView() {
        ExpeditionClientState.request("market.view")
        openExpeditionMarket()
    }

    fun breeding() {
        ExpeditionClientState.request("breeding.view")
        openExpeditionBreeding()
    }

    fun blueprints() {
        ExpeditionClientState.request("craft.view")
        openExpeditionBlueprints()
    }

    fun leaderboard() {
        ExpeditionClientState.request("leaderboard.view")
        openExpeditionLeaderboard()
    }

    fun encounters() {
        ExpeditionClientState.request("encounters.view")
        openExpeditionEncounters()
    }

    fun contracts() {
        ExpeditionClientState.request("contracts.view")
        openExpeditionContracts()
    }

    fun rankings() {
        ExpeditionClientState.request("rankings.view")
        openExpeditionRankings()
    }

    fun catches() {
        ExpeditionClientState.request("catches.view")
        openExpeditionCatches()
    }

    fun fields() {
        ExpeditionClientState.request("fields.view")
        openExpeditionFields()
    }

    fun supplies() {
        ExpeditionClientState.request("supplies.view")
        openExpeditionSupplies()
    }

    fun help() {
        ExpeditionClientState.request("help.view")
        openExpeditionHelp()
    }
}

/**
 * Sets the shared ExpeditionGui page before opening the menu, so the menu shows Home; no request
 * is sent here.
 */
fun openExpeditionHome() {
    ExpeditionGui.page = ExpPage.Home
    UiManager.openMainMenu(expeditionHomeGuiId)
}

// Пока хаб открыт, запрашивает свежее состояние не чаще раза в 900 мс.
private var lastRefreshRequest = 0L

/**
 * Example: with the last request at 1000 ms, a call at 1500 gives 500, which is under 900, so it
 * returns; a call at 1900 gives 900, which is not under 900, so it sends and stores 1900.
 */
private fun requestExpeditionRefresh() {
    val now = System.currentTimeMillis()
    if (now - lastRefreshRequest < 900L) return
    lastRefreshRequest = now
    ExpeditionClientState.request("home.view")
}

@Composable
fun ExpeditionHomePage() {
    // Runs in the composable body, so every recomposition tries a refresh and only the 900 ms
    // throttle limits the traffic.
    requestExpeditionRefresh()
    ExpeditionHub({ it.toPageDescriptor() }) { nav ->
        HomePage(nav)
    }
}

@Composable
fun HomePage(nav: ExpNav) {
    val home = ExpeditionClientState.home
    val catalog = ExpeditionClientState.catalog
    // Both home and catalog are needed; if either is null, only the loading block is drawn and the
    // function returns early.
    if (home == null || catalog == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            LoadingBlock("Связываемся с экспедиционным штабом…")
        }
        return
    }
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Hero(nav, home, catalog)
        Row(
            Modifier.weight(1f).fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each slot card gets equal weight, so the row's width is split evenly and the card
            // count follows home.slots.
            home.slots.forEach { slot ->
                SlotCard(nav, slot, catalog, Modifier.weight(1f).fillMaxHeight())
            }
        }
        Row(
            Modifier.fillMaxWidth().height(64.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The badge is the encounter count, so this tile gets the green border and a "+n"
            // label whenever encounters is positive.
            Shortcut("Встречи", "${home.encounters} из ${home.encounterCapacity}", "fish", Color(0xFF5BA2FF), home.encounters, Modifier.weight(1f)) { nav.encounters() }
            Shortcut(
                "Контракты",
                if (home.contractsReady > 0) "Есть награды!" else "Задания дня",
                "scroll-vertical", expGold, home.contractsReady, Modifier.weight(1f),
            ) { nav.contracts() }
            // Badge 0 means these three tiles never show a count or the green border.
            Shortcut("Рейтинг", "Лучшие исследователи", "trophy", Color(0xFFFF9F43), 0, Modifier.weight(1f)) { nav.rankings() }
            Shortcut("Припасы", "Ягоды, лечение, карты", "potion", Color(0xFF63E6BE), 0, Modifier.weight(1f)) { nav.supplies() }
            Shortcut("Справка", "Как это работает", "book-open", Color(0xFFB07CFF), 0, Modifier.weight(1f)) { nav.help() }
        }
    }
}

@Composable
private fun Shortcut(title: String, hint: String, icon: String, color: Color, badge: Int, modifier: Modifier, onClick: () -> Unit) {
    // Each tile keeps its own hover flag across recompositions.
    var hovered by remember { mutableStateOf(false) }
    Row(
        modifier.fillMaxHeight().clip(RoundedCornerShape(11.dp))
            .background(if (hovered) expPanelSoft else expPanel)
            .border(
                expSp(1.5f),
                when { hovered -> color; badge > 0 -> Color(0xFF208038).copy(alpha = 0.72f); else -> expLine },
                RoundedCornerShape(11.dp),
            )
            .hoverable(rememberMouseHover { hovered = it })
            .clickable(onClick = onClick).padding(expPx(10)),
        horizontalArrangement = Arrangement.spacedBy(9.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size((29 * expHudScale).dp).clip(RoundedCornerShape(8.dp)).background(expCyan), contentAlignment = Alignment.Center) {
            ExpMinecraftIcon(icon, (18 * expHudScale).dp)
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            HudText(title, expSp(13.6f), Color.White, FontWeight.Bold)
            HudText(hint, expSp(9.8f), expMuted)
        }
        // Only a positive badge is drawn, prefixed with a plus sign.
        if (badge > 0) HudText("+$badge", expSp(12.5f), Color(0xFF7dff9c), FontWeight.Bold)
    }
}
