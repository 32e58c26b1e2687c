/*
 * Renders the page for choosing a Pokémon to turn in for the hunt task identified by nav.turnTier
 * and nav.turnIndex. It draws a summary column and a picker column only once
 * HuntsClientState.candidates holds data for that same task. The picker's tabs write nav.source,
 * which chooses between the party grid and the PC grid. In PC mode, the arrow buttons ask
 * HuntsClientState for the neighbouring box.
 */
package net.valdator.hud.client.hunts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import net.valdator.hud.client.expedition.ExpButton

private val Good = Color(0xFF63E6BE)
private val Bad = Color(0xFFFF6B7A)

// ── Страница выбора покемона для сдачи ─────────────────────
@Composable
fun TurnInPage(nav: HuntsNav) {
    // Candidates left over from another task are treated as absent, so a stale list is never shown
    // under the wrong task.
    val data = HuntsClientState.candidates
        ?.takeIf { it.tier == nav.turnTier && it.index == nav.turnIndex }
    // Nothing below runs until matching candidates exist.
    if (data == null) { Waiting("Собираем ваших покемонов…"); return }

    val tier = nav.turnTier
    val accent = tierColor(tier)
    val all = data.party + data.pc
    // The selection is searched across both lists, so it survives switching tabs; it is null when
    // no entry carries nav.selected.
    val selected = all.firstOrNull { it.key == nav.selected }

    Row(
        Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top
    ) {
        // ── Левая колонка — кратко о задании ──
        HuntSummary(nav, data, accent, Modifier.width(290.dp))

        // ── Правая колонка — выбор источника и кандидатов ──
        Column(
            Modifier.weight(1f).fillMaxHeight(),
            verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start
        ) {
            // Only entries marked ok are counted, so a party of 6 with 3 usable shows "3 из 6".
            val eligibleParty = data.party.count { it.ok }
            // Переключатель «Команда / ПК», + листание коробки для режима ПК
            Row(
                Modifier.fillMaxWidth().height(34.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically
            ) {
                // An empty party gets a blank subtitle instead of "0 из 0".
                SourceTab(
                    "Команда", "users",
                    if (data.party.isEmpty()) "" else "$eligibleParty из ${data.party.size}",
                    nav.source == "party", accent, Modifier.weight(1f)
                ) { nav.source = "party" }
                // The box index is zero-based, so box 0 shows as 1, and zero boxes still reads as
                // 1.
                SourceTab(
                    "ПК", "archive", "бокс ${data.box + 1} / ${data.boxes.coerceAtLeast(1)}",
                    nav.source == "pc", accent, Modifier.weight(1f)
                ) { nav.source = "pc" }
                if (nav.source == "pc") {
                    ExpButton(
                        "◀", Modifier.width(44.dp), primary = false, enabled = data.box > 0, height = 34.dp
                    ) { HuntsClientState.requestCandidates(nav.turnTier, nav.turnIndex, data.box - 1) }
                    // The enabled bounds keep requests within 0 until boxes minus 1, so with 3
                    // boxes and box 2, ▶ is disabled.
                    ExpButton(
                        "▶", Modifier.width(44.dp), primary = false, enabled = data.box < data.boxes - 1,
                        height = 34.dp
                    ) { HuntsClientState.requestCandidates(nav.turnTier, nav.turnIndex, data.box + 1) }
                }
            }

            // Кандидаты — сетка
            Box(Modifier.weight(1f).fillMaxWidth()) {
                // Any source value other than "party" falls through to the PC grid.
                if (nav.source == "party") PartyGrid(nav, data) else PcGrid(nav, data)
            }

            // Нижняя полоса выбора
            SelectionBar(nav, data, selected, accent)
        }
    }
}
