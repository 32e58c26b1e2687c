/*
 * Renders the inside of a booster card from a LabInfo: an item icon, a flexible text column and a
 * count stepper in one row. The count and the set callback come from the caller, so the stepper
 * reports changes back up instead of keeping its own value.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.valdator.hud.client.expedition.NativeItem
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType

// Panel content of the booster card: item icon, name/bonus/stock lines and the count stepper.
@Composable
internal fun boosterCardLambda0(count: Int, lab: LabInfo, catalyst: Boolean, busy: Boolean, limit: Int, set: (Int) -> Unit, exPanel: BoxScope,) {
    Row(
        modifier = Modifier.fillMaxSize().padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(modifier = Modifier.size(48.dp), contentAlignment = Alignment.Center) {
            NativeItem("booster", lab.boosterItem, size = 36.dp)
        }
        Spacer(Modifier.width(8.dp))
        // weight(1f) gives the text column whatever width the icon slot and stepper leave, so long
        // names wrap and then ellipsize instead of pushing the stepper off the card.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(lab.boosterName, color = CubeStyle.text, fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Text("+${lab.boosterBonus}% за каждый", color = CubeStyle.muted, fontSize = CubeType.caption, maxLines = 1)
            Text(
                when {
                    !catalyst -> "Нужен катализатор"
                    lab.haveBoosters == 0 -> "Нет в инвентаре"
                    else -> "В инвентаре: ${lab.haveBoosters}"
                },
                color = if (catalyst && lab.haveBoosters > 0) CubeStyle.success else CubeStyle.muted,
                fontSize = CubeType.caption,
                maxLines = 1,
            )
        }
        // Disabled without a catalyst or while busy.
        Stepper(count, lab.maxBoosters, enabled = catalyst && !busy, limit = limit, set = set)
    }
}
