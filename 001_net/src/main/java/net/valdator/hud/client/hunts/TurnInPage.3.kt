/*
 * Renders the party picker of the turn-in page: a grid of candidate Pokémon cards, three per row,
 * each marked as fitting or not. PartyGrid splits `data.party` into rows and passes each candidate
 * to PartyCard. A card counts as selected when its key equals `nav.selected`, and tapping a card
 * writes its key there. PartyCard builds its content inside an ExpCard in three layers: a
 * type-tinted backdrop, a bottom preview with a gradient glow, and a status badge in the top-right
 * corner.
 */
package net.valdator.hud.client.hunts

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import net.valdator.hud.client.expedition.ExpCard
import net.valdator.hud.client.expedition.typeColor

// Зелёный/красный статуса «подходит».
private val Good = Color(0xFF63E6BE)
/**
 * Bad colours the status icon when a candidate does not fit. Good colours the icon and also
 * replaces the card border accent when it does fit.
 */
private val Bad  = Color(0xFFFF6B7A)


@Composable
private fun PartyCard(c: Candidate, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // A candidate with no types falls back to an empty string, and typeColor decides the colour
    // for it.
    val type = c.types.firstOrNull().orEmpty()
    val accent = typeColor(type)
    val status = if (c.ok) Good else Bad
    // The border uses Good for fitting candidates and the type colour otherwise. The translucent
    // backdrop always uses the type colour.
    ExpCard(
        modifier = modifier.fillMaxHeight(),
        accent = if (c.ok) Good else accent,
        selected = selected,
        radius = 13.dp,
        onClick = onClick,
    ) {
        // 1) Полупрозрачная подложка цвета типа.
        Box(modifier = Modifier.fillMaxSize().background(accent.copy(alpha = 0.14f))) {

            // 2) Превью размещается строго внутри нижней трети.
            val previewGap = 4.dp
            // The image is 60dp tall in every case. It sits in the bottom 33% of the card, inside
            // 4dp bottom padding and 3dp side padding.
            val previewHeight = 60.dp
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .fillMaxHeight(0.33f)
                    .padding(bottom = previewGap, start = 3.dp, end = 3.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The glow fills the preview box and is shifted down by 60dp / 1.8 ≈ 33.3dp. That
                // pushes its opaque end toward the card's bottom edge.
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight()
                        .height(previewHeight + 8.dp)
                        .align(Alignment.BottomCenter)
                        .offset(y = (previewHeight / 1.8f))
                        .background(brush = Brush.verticalGradient(
                            listOf(Color.Transparent, accent.copy(alpha = 0.40f))
                        )),
                )
                // The image is anchored to the bottom of the preview box. ContentScale.Fit scales
                // it to the 60dp height while the width wraps to the result.
                PokemonImage(
                    pokemon = c.p,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .height(previewHeight)
                        .wrapContentWidth(),
                    contentScale = ContentScale.Fit,
                )
            }

            // 3) Бейдж состояния в правом верхнем углу.
            val dotShadow = 5.dp
            val iconSize = 22.dp

            // The empty inner box sets the badge size: 22dp + 6dp = 28dp, plus 5dp padding on each
            // side, gives 38dp. The icon is centred within it.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 0.dp, end = 0.dp)
            ) {
                // подложка под иконку, задаёт размер бейджа
                Box(
                    modifier = Modifier
                        .padding(dotShadow)
                        .size(iconSize + 6.dp),
                )

                // иконка статуса
                val statusIcon = if (c.ok) HuntIcon.CHEVRON_R else HuntIcon.X
                // A chevron is painted in Good when the candidate fits, and an X in Bad otherwise.
                HuntIcon.paint(
                    icon = statusIcon,
                    color = status,
                    modifier = Modifier
                        .size(iconSize)
                        .align(Alignment.Center),
                )
            }
        }
    }
}
