/*
 * Lays out a lab catalyst card's inner content as one row: a fixed-size item icon, a text column
 * built from the given LabInfo, and a status pill at the end. The caller passes two flags.
 * selected switches the name colour and the pill between two states, and has picks which inventory
 * line is shown. The caller also passes the card's BoxScope, so the row is built inside that box's
 * receiver.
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.NativeItem
import net.valdator.hud.client.expedition.Pill
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType

/**
 * Accent used only for the selected state, on both the catalyst name and the pill. Otherwise the
 * name uses CubeStyle.text and the pill uses CubeStyle.muted.
 */
private val LabViolet = Color(0xFFB57CFF)

// Content of the catalyst card: catalyst icon, its name, chance and inventory
// status, and the pill showing whether the catalyst is put in.
@Composable
private fun catalystCardContent(
    selected: Boolean,
    lab: LabInfo,
    has: Boolean,
    expCardScope: BoxScope,
) {
    with(expCardScope) {
        Row(
            Modifier
                .fillMaxSize()
                .padding(10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 48dp box centres a 36dp icon with 6dp on each side, so the text column starts at
            // the same place whatever the icon draws.
            Box(Modifier.size(48.dp), contentAlignment = Alignment.Center) {
                NativeItem("catalyst", lab.catalystItem, 36.dp)
            }
            Spacer(Modifier.width(8.dp))
            // weight(1f) gives the column all width left after the 48dp icon, the 8dp spacer and
            // the pill. This keeps the pill at the right edge, and a long name is cut with an
            // ellipsis instead of pushing the pill out.
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    lab.catalystName,
                    color = if (selected) LabViolet else CubeStyle.text,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Text(
                    "Шанс до ${lab.catalystChance}%",
                    color = CubeStyle.muted,
                    fontSize = CubeType.Caption,
                    maxLines = 1,
                )
                // The count is shown only when has is true. With has false and haveCatalyst 3, the
                // line still reads as missing, in the danger colour.
                Text(
                    if (has) "В инвентаре: ${lab.haveCatalyst}" else "Нет в инвентаре",
                    color = if (has) CubeStyle.success else CubeStyle.danger,
                    fontSize = CubeType.Caption,
                    maxLines = 1,
                )
            }
            // One flag drives the label, the colour and highlighted together, so the pill's three
            // properties never disagree.
            Pill(
                if (selected) "Вложен" else "Вложить",
                if (selected) LabViolet else CubeStyle.muted,
                highlighted = selected,
            )
        }
    }
}
