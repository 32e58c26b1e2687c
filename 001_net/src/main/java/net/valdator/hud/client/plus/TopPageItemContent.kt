/*
 * Draws one lazy-list row from the JSON object at an index, with a player head, the name and five
 * fixed-width stat cells. Selection lives in the shared StatsNav. The card is marked selected when
 * its member matches this name, and a tap calls selectMember with that name.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.gson.JsonObject

import java.util.Locale

import net.valdator.hud.client.expedition.ExpCard
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.PlayerHead

internal class TopPageItemContent(private val items: List<Any?>, private val nav: StatsNav) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Any entry that is not a JsonObject, including null, throws ClassCastException here.
        val p = items[index] as JsonObject
        val name = p.str("name")
        // Members flagged inSystem get the success colour and all others a fixed blue.
        val bg = if (p.flag("inSystem")) CubeStyle.success else Color(0xFF4EA7FF)
        // Keying remember on nav and name reuses one click lambda until either of them changes.
        ExpCard(Modifier.fillMaxWidth().height(52.dp), bg, selected = nav.member == name, shape = 10.dp, onClick = remember(nav, name) { topPageMemberClick(nav, name) }) {
            Row(Modifier.fillMaxSize().padding(horizontal = 10.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                PlayerHead(name, size = 28.dp)
                Spacer(Modifier.width(8.dp))
                // Weight 1f gives the name whatever width is left after the 384dp taken by the
                // fixed cells.
                Text(name + if (p.flag("boost")) "  ×" else "", Modifier.weight(1f), color = CubeStyle.text, fontWeight = FontWeight.Bold, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                Cell(p.int("closed").toString(), 72.dp)
                // Locale.ROOT forces a dot as the decimal separator, and ratings from 4.5 up, such
                // as 4.50, use the success colour.
                Cell("%.2f".format(Locale.ROOT, p.num("rating")), 72.dp, if (p.num("rating") >= 4.5) CubeStyle.success else CubeStyle.text)
                Cell(p.int("points").toString(), 60.dp, ColSystem)
                Cell(dur(p.long("week")), 96.dp)
                // Shows the oral and strict counts, such as 1/0, in the danger colour whenever
                // their sum is above zero.
                Cell("${p.int("oral")}/${p.int("strict")}", 84.dp, if (p.int("oral") + p.int("strict") > 0) CubeStyle.danger else CubeStyle.muted)
            }
        }
    }
}
