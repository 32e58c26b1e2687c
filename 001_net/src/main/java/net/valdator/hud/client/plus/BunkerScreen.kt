/*
 * Draws one box per bunker slot, up to the larger of seats and candidates, then a bold caption
 * with both counts. Each slot's colour shows whether it is a seat and whether a candidate fills
 * it.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Bunker screen palette
internal val BGold = Color(0xFFF2C200)
internal val BGreen = Color(0xFF7CF0A5)
internal val BRed = Color(0xFFFF4D3D)
internal val BBlue = Color(0xFF6FA8C7)
internal val BTeal = Color(0xFF59E08A)

@Composable
internal fun SeatBar(seats: Int, candidates: Int) {
    // Clamped to 1..20, so 30 seats draw only 20 boxes, and zero seats with zero candidates still
    // draw one red outline.
    val cap = seats.coerceAtLeast(candidates).coerceIn(1, 20)
    Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top) {
            for (i in 1..cap) {
                val isCand = i <= candidates; val isSeat = i <= seats
                val gold = isCand
                // Example with seats=3, candidates=5: slots 1–3 are teal and 4–5 are red. With
                // seats=5, candidates=2: slots 3–5 are gold.
                val col = when { !isSeat -> BRed; gold -> BTeal; else -> BGold }
                // Only slots holding a candidate are filled; empty slots stay outlines.
                val fill = if (gold) col.copy(alpha = 0.8f) else Color.Transparent
                Box(
                    modifier = Modifier
                        .size(18.dp, 26.dp)
                        .background(fill, RoundedCornerShape(2.dp))
                        .border(2.dp, col, RoundedCornerShape(2.dp))
                )
            }
        }
        // Turns red and adds the surplus count only when candidates outnumber seats.
        Text(
            "Мест в бункере: $seats · кандидатов: $candidates" +
                if (candidates > seats) " · лишних: ${candidates - seats}" else "",
            color = if (candidates > seats) BRed else BGold,
            fontSize = 11.sp, fontWeight = FontWeight.Bold, lineHeight = 13.sp
        )
    }
}

/** Bunker: the seats, the candidates and the vote on who stays outside. */
class BunkerScreen(startPage: String) : PlusScreenBase(1200f, 800f) {
    private var tab by mutableStateOf(if (startPage == "host") "control" else "game")

    override fun onOpened() { EventClient.send("bunker.open") }
    override fun onClosed() {
        EventClient.send("bunker.close")
        EventClient.data.remove("bunker.state")
    }

    @Composable
    override fun content() = CompositionLocalProvider(LocalGameTheme provides GameThemes.bunker) {
        val state = EventClient.data["bunker.state"]
        Box(Modifier.fillMaxSize()) {
            GameBackdrop(GameThemes.bunker, 0f)
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(Modifier.width(980.dp).height(644.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    if (state == null) EvEmpty("Загружаем игру…") else {
                        val host = state.evFlag("host")
                        Row(Modifier.fillMaxWidth().height(48.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                            ThemedTitle(GameThemes.bunker, "БУНКЕР", "Мест меньше, чем выживших: решайте, кто войдёт", Modifier.weight(1f))
                            SPill(state.evStr("phaseLabel").ifBlank { state.evStr("phase") }.uppercase(), BGold)
                            PlusTab("Игра", "trophy", tab == "game", BGold, 0, 96) { tab = "game" }
                            if (host) PlusTab("Ведущий", "settings-cog", tab == "control", BGreen, 0, 108) { tab = "control" }
                        }
                        val players = state.evRows("players")
                        SeatBar(state.evInt("seats"), players.count { !it.evFlag("excluded") })
                        Row(Modifier.weight(1f).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                            if (tab == "control" && host) HostExtras("bunker", state, Modifier.width(330.dp).height(168.dp), true)
                            EvCard(if (state.evStr("phase") == "VOTING") "Голосование" else "Кандидаты", Modifier.weight(1f).fillMaxHeight()) {
                                val me = state.evObj("me")
                                val canPick = state.evStr("phase") == "VOTING" && me.evFlag("in") && !me.evFlag("excluded")
                                LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                                    items(players, key = { it.evStr("id") }) { BunkerVoteRow(it, me.evStr("vote"), host, canPick && !it.evFlag("excluded") && it.evStr("id") != me.evStr("vote")) }
                                }
                            }
                        }
                    }
                }
            }
            NpcDialogHost("bunker", state) { modalOpen = it }
            PlusToastHost(EventClient.toast)
        }
    }
}
