/*
 * Renders the leaders page of the hunts screen as two equal boards side by side, one ranking hunt
 * points and one ranking bingo points, both fed from the shared HuntsClientState.leaders snapshot.
 * LeadersPage shows a waiting placeholder until that snapshot exists, then passes each board its
 * ranking list along with the current player's name, rank and points. RankBoard draws a header,
 * then either an empty-state mark or a scrolling list of every entry, and finally a row for the
 * current player pinned below. RankRow styles one entry, giving the first three positions medal
 * colours and highlighting entries whose name matches the player.
 */
package net.valdator.hud.client.hunts

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.expGold
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType
import net.valdator.hud.client.ui.PlayerHead

// =====================  Лидеры  =====================
//  Две доски: охоты и бинго. Без лимита — полный рейтинг, скролл внутри.
//  Внизу — ваша строка.

private val Medals = listOf(Color(0xFFFFD34D), Color(0xFFD7DEE8), Color(0xFFD99A5B))

@Composable
fun LeadersPage(nav: HuntsNav) {
    val l = HuntsClientState.leaders
    // A null snapshot means there are no scores yet; the early return keeps both boards out of
    // composition until the snapshot arrives.
    if (l == null) { Waiting("Считаем очки…"); return }

    // Both boards use weight(1f), so they split the remaining width equally after the 12 dp gap.
    Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        RankBoard(
            "Охота", "Очки за выполненные охоты", "target", huntAccent,
            l.hunts, l.me, l.huntsRank, l.huntsPoints, Modifier.weight(1f)
        )
        RankBoard(
            "Бинго", "Очки за собранные линии", "list-box", bingoAccent,
            l.bingo, l.me, l.bingoRank, l.bingoPoints, Modifier.weight(1f)
        )
    }
}

@Composable
private fun RankBoard(
    title: String,
    hint: String,
    icon: String,
    accent: Color,
    ranks: List<Rank>,
    me: String,
    myRank: Int,
    myPoints: Int,
    modifier: Modifier
) {
    // GridPattern is emitted before the Column in the panel content, so the header and list are
    // composed after it.
    ExpPanel(modifier.fillMaxSize(), accent, radius = 14.dp) {
        GridPattern(accent)
        Column(
            Modifier.fillMaxSize().padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Шапка
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier.size(34.dp)
                        .background(accent.copy(alpha = 0.20f), RoundedCornerShape(10.dp))
                        .border(1.dp, accent.copy(alpha = 0.60f), RoundedCornerShape(10.dp)),
                    contentAlignment = Alignment.Center
                ) { CubeIcon(icon, accent, 18.dp) }
                Spacer(Modifier.width(10.dp))
                Column {
                    Text(title.uppercase(), color = CubeStyle.text, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Text(hint, color = CubeStyle.muted, fontSize = CubeType.caption)
                }
            }

            // The empty-state Box and the LazyColumn both take weight(1f) of the column, so the
            // player's row stays pinned at the bottom in either case.
            if (ranks.isEmpty()) {
                Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        PokeballMark(40.dp, alpha = 0.75f)
                        Text("Пока никого нет", color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        Text("Станьте первым", color = CubeStyle.muted, fontSize = 10.sp)
                    }
                }
            } else {
                // LazyColumn — полный рейтинг без обрезки.
                LazyColumn(
                    Modifier.weight(1f).fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // The index i is the zero-based position in ranks, so the list must already be
                    // ordered best first for medals and numbers to be correct. Names are matched
                    // to the player ignoring case, and every matching entry is highlighted.
                    itemsIndexed(ranks) { i, r ->
                        RankRow(i, r, r.name.equals(me, ignoreCase = true), accent)
                    }
                }
            }

            // Ваша строка — закреплена внизу.
            Row(
                Modifier.fillMaxWidth().height(40.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(accent.copy(alpha = 0.14f))
                    .border(1.dp, accent.copy(alpha = 0.50f), RoundedCornerShape(10.dp))
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The pinned row uses myRank and myPoints passed in by the caller rather than
                // searching ranks, so it does not depend on the player appearing in the list.
                PlayerHead(me, 22.dp)
                Spacer(Modifier.width(8.dp))
                Text(
                    me, Modifier.weight(1f), color = CubeStyle.text,
                    fontSize = 11.sp, fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis, maxLines = 1
                )
                // A rank of zero or below is shown as unranked. For example, a rank of 5 with 120
                // points reads "#5 · 120 очк.".
                Text(
                    if (myRank > 0) "#$myRank · $myPoints очк." else "ещё нет очков",
                    color = expGold, fontSize = 11.sp, fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

@Composable
private fun RankRow(index: Int, rank: Rank, mine: Boolean, accent: Color) {
    // getOrNull returns a colour only for indices 0 to 2, in the order of Medals. Index 3 and
    // beyond get null and are styled as ordinary rows.
    val medal = Medals.getOrNull(index)   // топ‑3 отмечаем медалью
    // A medal takes priority over the player highlight: if the player is second, the tint is the
    // second medal colour, not the accent.
    val tint = medal ?: if (mine) accent else CubeStyle.border
    // Medal rows fade out from the medal colour at 20% alpha. Other rows fade from white at 8% for
    // the player's own row, or 3.5% otherwise.
    val brush = if (medal != null)
        Brush.horizontalGradient(listOf(medal.copy(alpha = 0.20f), Color.Transparent))
    else
        Brush.horizontalGradient(listOf(Color.White.copy(alpha = if (mine) 0.08f else 0.035f), Color.Transparent))

    // The border alpha is 0.60 for medal or own rows and 0.30 for the rest.
    Row(
        Modifier.fillMaxWidth().height(30.dp)
            .clip(RoundedCornerShape(9.dp))
            .background(brush, RoundedCornerShape(9.dp))
            .border(1.dp, tint.copy(alpha = if (medal != null || mine) 0.60f else 0.30f), RoundedCornerShape(9.dp))
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(Modifier.width(26.dp), contentAlignment = Alignment.Center) {
            // The top three show a crown in their medal colour instead of a number. From index 3
            // onward the label is index + 1, so index 3 shows "4".
            if (medal != null) CubeIcon("crown", medal, 15.dp)
            else Text("${index + 1}", color = CubeStyle.muted, fontSize = 10.sp, fontWeight = FontWeight.Bold)
        }
        PlayerHead(rank.name, 20.dp)
        Spacer(Modifier.width(8.dp))
        Text(
            rank.name, Modifier.weight(1f),
            color = if (mine) accent else CubeStyle.text, fontSize = 11.sp, fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis, maxLines = 1
        )
        // Points take the medal colour for the top three and expGold for all other rows.
        Text("${rank.points}", color = medal ?: expGold, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}
