/*
 * Pokemon types as the screens show them: a colour and a Russian name for each of the eighteen
 * types, and a round badge with the type's initial.
 */
package net.valdator.hud.client.expedition

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val TypeColors = mapOf(
    "normal" to 0xFFC9C4B8, "fire" to 0xFFFF7A3D, "water" to 0xFF4EA7FF,
    "grass" to 0xFF5BD66B, "electric" to 0xFFFFD84A, "ice" to 0xFF8FE9FF,
    "fighting" to 0xFFD2553F, "poison" to 0xFFB06BE0, "ground" to 0xFFD4A055,
    "flying" to 0xFF9DB7FF, "psychic" to 0xFFFF6FB5, "bug" to 0xFFA8C93B,
    "rock" to 0xFFB8A66B, "ghost" to 0xFF7C6BC4, "dragon" to 0xFF5B6BFF,
    "dark" to 0xFF8A7A72, "steel" to 0xFF9CB0BD, "fairy" to 0xFFFF9ED2,
)

private val TypeNames = mapOf(
    "normal" to "Нормальный", "fire" to "Огненный", "water" to "Водный",
    "grass" to "Травяной", "electric" to "Электрический", "ice" to "Ледяной",
    "fighting" to "Боевой", "poison" to "Ядовитый", "ground" to "Земляной",
    "flying" to "Летающий", "psychic" to "Психический", "bug" to "Жучиный",
    "rock" to "Каменный", "ghost" to "Призрачный", "dragon" to "Драконий",
    "dark" to "Тёмный", "steel" to "Стальной", "fairy" to "Волшебный",
)

/** The colour of a type ("fire", any case); grey for an unknown one. */
fun expTypeColor(type: String): Color = Color(TypeColors[type.lowercase()] ?: 0xFF9AA0A6)

/** The Russian name of a type; the type itself when unknown. */
fun expTypeName(type: String): String = TypeNames[type.lowercase()] ?: type

/** A round badge in the type's colour with the first letter of its name. */
@Composable
fun ExpTypeIcon(type: String, size: Dp = 16.dp, modifier: Modifier = Modifier) {
    val color = expTypeColor(type)
    Box(
        modifier.size(size).background(color.copy(alpha = 0.85f), CircleShape).border(1.dp, color, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        Text(expTypeName(type).take(1), color = expInk, fontSize = (size.value * 0.55f).sp, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}
