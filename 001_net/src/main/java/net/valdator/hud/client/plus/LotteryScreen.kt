/*
 * Shows the lottery screen. Opening it requests the lottery state and claims, and closing it sends
 * a closed notice. While shown, its content re-requests the state every four seconds. The current
 * page is Compose state, changed by the user, by LotteryClientState.requestedPage, or by Escape.
 * LotteryContent draws the page from LotteryClientState: the Round page shows the running round
 * (reward, pot, players, time left, my deposit and chance, participants) with a deposit field, the
 * pending round or the last result; the Claims page lists the prizes waiting to be taken. A
 * roulette spin or a finished round is drawn as an overlay above either page.
 */
package net.valdator.hud.client.plus

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import kotlinx.coroutines.delay
import net.minecraft.class_310
import net.valdator.hud.client.expedition.AmbientParticles
import net.valdator.hud.client.expedition.ExpButton
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.LocalFrame
import net.valdator.hud.client.expedition.LocalSecond
import net.valdator.hud.client.expedition.NativeItem
import net.valdator.hud.client.expedition.Pill
import net.valdator.hud.client.expedition.UiSounds
import net.valdator.hud.client.ui.CubeButton
import net.valdator.hud.client.ui.CubeFonts
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType

class LotteryScreen : PlusScreenBase() {
    private var page by mutableStateOf(LotteryPage.Round)

    override fun onOpened() {
        request("lottery.open")
        request("lottery.claims")
    }

    override fun onClosed() {
        request("lottery.closed")
    }

    override fun onEscape(): Boolean {
        // Escape first clears a shown finish together with its roulette, then returns any other
        // page to Round; it returns false only when neither applies.
        if (LotteryClientState.finish != null) { LotteryClientState.finish = null; LotteryClientState.roulette = null; return true }
        if (page != LotteryPage.Round) { page = LotteryPage.Round; return true }
        return false
    }

    @Composable
    override fun content() {
        // Refresh the lottery state every 4 seconds while the screen is shown
        LaunchedEffect(Unit) { while (true) { delay(4_000); request("lottery.open") } }
        val requested = LotteryClientState.requestedPage
        // Consumes a pending page request once, clearing it so it does not repeat; any value other
        // than "claims" opens Round, and the page timer restarts.
        LaunchedEffect(requested) { if (requested != null) { LotteryClientState.requestedPage = null; page = if (requested == "claims") LotteryPage.Claims else LotteryPage.Round; pageStartedAt = System.currentTimeMillis() } }
        // The roulette and finish overlays are modal: the page's item previews stay hidden under them.
        setModalOpen(LotteryClientState.roulette != null || LotteryClientState.finish != null)
        LotteryContent(page) { page = it; pageStartedAt = System.currentTimeMillis() }
    }
}

private val LotGold = Color(0xFFFFC34A)
private val LotAccent = Color(0xFF7CC4FF)
private val LotWin = Color(0xFF55E6A5)

/** Sends a lottery action to the plus router; "a" carries the action name, build adds fields. */
private fun request(action: String, build: JsonObject.() -> Unit = {}) =
    PlusUiRouter.send(JsonObject().apply { addProperty("a", action); build() })

@Composable private fun SumLabel() = Text("Сумма", fontSize = 9.sp)

@Composable
fun LotteryContent(page: LotteryPage, setPage: (LotteryPage) -> Unit) {
    val state = LotteryClientState.state
    val claims = LotteryClientState.claims
    // Fades the page in once after the first frame.
    val started = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { lotteryContentStarted(started) }
    val alpha by animateFloatAsState(if (started.value) 1f else 0f, tween(180))
    MaterialTheme(typography = Typography(defaultFontFamily = CubeFonts.minecraft)) {
        Box(
            Modifier.fillMaxSize()
                .background(Brush.verticalGradient(listOf(Color(0xCC05070B), Color(0xB0090D12), Color(0xCC05070B))))
        ) {
            AmbientParticles(LotGold, 30)
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(
                    Modifier.width(980.dp).height(644.dp).graphicsLayer { this.alpha = alpha },
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Row(Modifier.fillMaxWidth().height(48.dp), verticalAlignment = Alignment.CenterVertically) {
                        CubeIcon("gift", LotGold, 30.dp)
                        Spacer(Modifier.width(10.dp))
                        Column(Modifier.weight(1f)) {
                            Text("ЛОТЕРЕЯ", color = CubeStyle.text, fontSize = 17.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                            Text(
                                if (state?.me.isNullOrBlank()) "Вносите ставку — чем больше вклад, тем выше шанс" else "Игрок: ${state?.me}",
                                color = CubeStyle.muted, fontSize = CubeType.caption, maxLines = 1,
                            )
                        }
                        PlusTab("Розыгрыш", "trophy", page == LotteryPage.Round, LotGold) { setPage(LotteryPage.Round) }
                        Spacer(Modifier.width(8.dp))
                        PlusTab("Награды", "gift", page == LotteryPage.Claims, LotGold, badge = claims.size) {
                            setPage(LotteryPage.Claims)
                            request("lottery.claims")
                        }
                        Spacer(Modifier.width(10.dp))
                        CubeButton("Закрыть", icon = "close", onClick = {
                            UiSounds.play(UiSounds.Kind.CLICK)
                            class_310.method_1551().method_1507(null)
                        })
                    }
                    Box(Modifier.weight(1f).fillMaxWidth()) {
                        when {
                            state == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                Text("Загружаем лотерею…", color = CubeStyle.muted, fontSize = 11.sp)
                            }
                            page == LotteryPage.Claims -> ClaimsPage(state, claims)
                            else -> RoundPage(state)
                        }
                    }
                }
            }
            val roulette = LotteryClientState.roulette
            val finish = LotteryClientState.finish
            if (roulette != null || finish != null) RouletteOverlay(roulette, finish)
            PlusToastHost(LotteryClientState.toast)
        }
    }
}

@Composable
private fun RoundPage(state: LotState) {
    val round = state.round
    Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        Column(Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            if (!state.enabled) {
                NoticePanel("Лотерея сейчас выключена", "Загляните позже", Modifier.fillMaxWidth().weight(1f))
            } else if (round == null) {
                // No round is running: the pending one waits for players, or the next one has a time.
                NoticePanel(
                    if (state.pendingReward.isNotBlank()) "Следующий приз: ${state.pendingReward}" else "Розыгрыш ещё не начался",
                    buildString {
                        if (state.pendingOnline > 0) append("Нужно игроков онлайн: ${state.pendingOnline}")
                        if (state.next.isNotBlank()) { if (isNotEmpty()) append(" · "); append("Следующий: ${state.next}") }
                    },
                    Modifier.fillMaxWidth().weight(1f),
                )
            } else {
                RoundPanel(round, Modifier.fillMaxWidth().weight(1f))
                DepositPanel(round)
            }
        }
        Column(Modifier.width(320.dp).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            ExpPanel(Modifier.fillMaxWidth().weight(1f), LotAccent, padding = 12.dp) {
                Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("Участники · ${round?.players ?: 0}", color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    val players = round?.participants ?: emptyList()
                    if (players.isEmpty()) Text("Пока никто не участвует", color = CubeStyle.muted, fontSize = CubeType.caption)
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        items(players, key = { it.id.ifBlank { it.name } }) { PlayerRow(it) }
                    }
                }
            }
            state.last?.let { LastPanel(it) }
        }
    }
}

@Composable
private fun RoundPanel(round: LotRound, modifier: Modifier) {
    val now = maxOf(LocalSecond.current.value, System.currentTimeMillis())
    ExpPanel(modifier, LotGold, true, 14.dp) {
        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(LotGold.copy(alpha = 0.16f), Color.Transparent))))
        Column(Modifier.fillMaxSize().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(round.title.ifBlank { "Розыгрыш" }, Modifier.weight(1f), color = LotGold, fontSize = 15.sp,
                    fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                if (round.type.isNotBlank()) Pill(round.type, LotAccent, compact = true)
                Spacer(Modifier.width(6.dp))
                Pill("Осталось " + fmtClock(round.leftNow(now)), LotGold, icon = "clock", glow = true)
            }
            Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                if (round.rewardItem.isNotBlank()) NativeItem("lot-reward", round.rewardItem, 150.dp)
                else CubeIcon("gift", LotGold, 96.dp)
            }
            Text(round.reward, color = CubeStyle.text, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 2)
            Spacer(Modifier.height(10.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                StatCell("Банк", round.pot, LotGold, Modifier.weight(1f))
                StatCell("Игроков", "${round.players}", LotAccent, Modifier.weight(1f))
                StatCell("Мой вклад", round.myDeposit.ifBlank { "—" }, CubeStyle.text, Modifier.weight(1f))
                StatCell("Мой шанс", fmtPercent(round.myChance), LotWin, Modifier.weight(1f))
            }
        }
    }
}

@Composable
private fun DepositPanel(round: LotRound) {
    var amount by remember(round.id) { mutableStateOf("") }
    ExpPanel(Modifier.fillMaxWidth().height(90.dp), if (round.canDeposit) LotGold else CubeStyle.border, padding = 12.dp) {
        Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                SumLabel()
                FlanField(amount, { v -> amount = v.filter { it.isDigit() || it == '.' } }, "Сколько внести", Modifier.fillMaxWidth(), 12)
            }
            // Only a positive amount can be sent, and only while the round takes deposits.
            val value = amount.toDoubleOrNull() ?: 0.0
            ExpButton(
                if (round.canDeposit) "Внести" else "Взносы закрыты",
                Modifier.width(200.dp), "wallet",
                enabled = round.canDeposit && value > 0.0, height = 40.dp, accent = LotGold,
                onClick = {
                    request("lottery.deposit") { addProperty("round", round.id); addProperty("amount", amount) }
                    amount = ""
                },
            )
        }
    }
}

@Composable
private fun ClaimsPage(state: LotState, claims: List<LotClaim>) {
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        ExpPanel(Modifier.fillMaxWidth().height(84.dp), LotWin, padding = 12.dp) {
            Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                StatCell("Наград", "${state.claimEntries}", LotWin, Modifier.weight(1f))
                StatCell("Деньги", state.claimMoney.ifBlank { "0" }, LotGold, Modifier.weight(1f))
                StatCell("PokéGem", "${state.claimPokegem}", LotAccent, Modifier.weight(1f))
                StatCell("Предметы", "${state.claimItems}", CubeStyle.text, Modifier.weight(1f))
            }
        }
        if (claims.isEmpty()) {
            NoticePanel("Нет наград к получению", "Выигранные призы появятся здесь", Modifier.fillMaxWidth().weight(1f))
        } else {
            LazyColumn(Modifier.fillMaxWidth().weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                items(claims, key = { it.id }) { claim ->
                    ExpPanel(Modifier.fillMaxWidth().height(70.dp), LotGold, padding = 10.dp) {
                        Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            Box(Modifier.size(48.dp), contentAlignment = Alignment.Center) {
                                if (claim.rewardItem.isNotBlank()) NativeItem("claim-${claim.id}", claim.rewardItem, 40.dp)
                                else CubeIcon("wallet", LotGold, 32.dp)
                            }
                            Column(Modifier.weight(1f)) {
                                Text(claim.title.ifBlank { claim.type }, color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                                Text(
                                    listOfNotNull(
                                        claim.rewardName.ifBlank { null },
                                        claim.money.ifBlank { null },
                                        if (claim.pokegem > 0) "${claim.pokegem} PokéGem" else null,
                                    ).joinToString(" · "),
                                    color = LotGold, fontSize = CubeType.caption, maxLines = 1, overflow = TextOverflow.Ellipsis,
                                )
                                if (claim.time.isNotBlank()) Text(claim.time, color = CubeStyle.muted, fontSize = CubeType.caption, maxLines = 1)
                            }
                            ExpButton("Забрать", Modifier.width(150.dp), "check", height = 36.dp, accent = LotWin,
                                onClick = { request("lottery.claim") { addProperty("id", claim.id) } })
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun LastPanel(last: LotLast) {
    ExpPanel(Modifier.fillMaxWidth().height(150.dp), CubeStyle.border, padding = 12.dp) {
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text("Прошлый розыгрыш", color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Text("Победитель: ${last.winner}", color = LotWin, fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            Text(last.reward, color = CubeStyle.text, fontSize = CubeType.caption, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Text("Банк: ${last.pot} · игроков: ${last.players}", color = CubeStyle.muted, fontSize = CubeType.caption, maxLines = 1)
            if (last.time.isNotBlank()) Text(last.time, color = CubeStyle.muted, fontSize = CubeType.caption, maxLines = 1)
        }
    }
}

@Composable
private fun PlayerRow(p: LotPlayer) {
    val shape = RoundedCornerShape(6.dp)
    Row(
        Modifier.fillMaxWidth().clip(shape)
            .background(if (p.me) LotGold.copy(alpha = 0.16f) else Color(0x33000000), shape)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(p.name, Modifier.weight(1f), color = if (p.me) LotGold else CubeStyle.text, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(p.amount, color = CubeStyle.muted, fontSize = CubeType.caption, maxLines = 1)
        Spacer(Modifier.width(8.dp))
        Text(fmtPercent(p.chance), color = LotWin, fontSize = CubeType.caption, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

@Composable
private fun StatCell(label: String, value: String, color: Color, modifier: Modifier) {
    Column(
        modifier.clip(RoundedCornerShape(8.dp)).background(Color(0x44000000)).padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(label, color = CubeStyle.muted, fontSize = CubeType.caption, maxLines = 1)
        Text(value, color = color, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

@Composable
private fun NoticePanel(title: String, sub: String, modifier: Modifier) {
    ExpPanel(modifier, CubeStyle.border, padding = 14.dp) {
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            CubeIcon("clock", CubeStyle.muted, 40.dp)
            Spacer(Modifier.height(8.dp))
            Text(title, color = CubeStyle.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            if (sub.isNotBlank()) Text(sub, color = CubeStyle.muted, fontSize = 11.sp)
        }
    }
}

/**
 * The spinning strip: the frame index grows with the time since the spin began, one entry per
 * frameMs, and stops at stopFrame; the entry under the marker is strip[frame % size]. Once the spin
 * is over (or a finish arrived) the marker rests on the winner, who is shown with a close button.
 */
@Composable
private fun BoxScope.RouletteOverlay(roulette: LotRoulette?, finish: LotFinish?) {
    // Reading the frame clock makes the strip advance every frame.
    val now = maxOf(LocalFrame.current.value, System.currentTimeMillis())
    val elapsed = roulette?.elapsedNow(now) ?: 0L
    val done = finish != null || roulette == null || elapsed >= roulette.duration
    // Once the spin is over the marker rests on the winner's entry when the strip holds it.
    val winnerAt = roulette?.strip?.indexOfFirst { it.id == roulette.winnerId } ?: -1
    val frame = when {
        roulette == null -> 0
        done && winnerAt >= 0 -> winnerAt
        else -> minOf((elapsed / roulette.frameMs).toInt(), roulette.stopFrame)
    }
    val close = { LotteryClientState.finish = null; LotteryClientState.roulette = null }
    Box(
        Modifier.matchParentSize().background(Color(0xE603050A)).clickable(enabled = done) { close() },
        contentAlignment = Alignment.Center,
    ) {
        ExpPanel(Modifier.width(640.dp).clickable {}, if (done) LotWin else LotGold, true, 16.dp) {
            Column(Modifier.fillMaxWidth().padding(22.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(if (done) "РОЗЫГРЫШ ЗАВЕРШЁН" else "КРУТИМ РУЛЕТКУ…", color = if (done) LotWin else LotGold, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                val strip = roulette?.strip ?: emptyList()
                if (strip.isNotEmpty()) {
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                        for (k in -3..3) {
                            val e = strip[Math.floorMod(frame + k, strip.size)]
                            val center = k == 0
                            Column(
                                Modifier.width(80.dp).height(if (center) 64.dp else 52.dp).clip(RoundedCornerShape(8.dp))
                                    .background(if (center) LotGold.copy(alpha = 0.3f) else Color(0x44000000)).padding(4.dp),
                                horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center,
                            ) {
                                Text(e.name, color = if (center) LotGold else CubeStyle.text, fontSize = 10.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                Text(fmtPercent(e.chance), color = CubeStyle.muted, fontSize = 9.sp, maxLines = 1)
                            }
                        }
                    }
                }
                if (roulette != null) Text("Приз: ${roulette.reward} · банк ${roulette.pot}", color = CubeStyle.text, fontSize = 11.sp, maxLines = 1)
                if (done) {
                    val winner = finish?.winner ?: roulette?.winner ?: ""
                    Text("Победитель: $winner", color = LotWin, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                    if (finish != null && finish.reward.isNotBlank()) Text(finish.reward, color = CubeStyle.text, fontSize = 11.sp, maxLines = 2)
                    if (finish?.you == true) Text("Поздравляем, вы выиграли! Заберите приз во вкладке «Награды»", color = LotGold, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    ExpButton("Закрыть", Modifier.width(220.dp), "check", accent = LotWin, onClick = close)
                }
            }
        }
    }
}
