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
private val BGold = Color(0xFFF2C200)
private val BGreen = Color(0xFF7CF0A5)
private val BRed = Color(0xFFFF4D3D)
private val BBlue = Color(0xFF6FA8C7)
private val BTeal = Color(0xFF59E08A)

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
