package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.ExpTypeIcon
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle

/** Quiz expedition card content: tinted panel, the type's icon with a check badge when on, and the type's name. */
@Composable
private fun BoxScope.ExpCardContent(tint: Color, on: Boolean, type: String) {
    // Tint layer is drawn first so it sits behind the column; alpha is 0.36 when on and 0.14 when
    // off, so a selected card looks stronger.
    Box(Modifier.fillMaxSize().background(tint.copy(if (on) 0.36f else 0.14f)))
    // Centering on both axes keeps the icon and label in the middle of whatever size the caller
    // gives the box.
    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // This box is 6 dp wider than the 40 dp icon, so the badge can sit in its bottom-end
        // corner over the icon's edge.
        Box(Modifier.size(46.dp), contentAlignment = Alignment.Center) {
            ExpTypeIcon(type, 40.dp)
            // The badge is composed only when on, and its dark rounded backing keeps the 15 dp
            // check readable over the icon.
            if (on) Box(
                Modifier
                    .align(Alignment.BottomEnd)
                    .background(Color(0xFF0B0F14), RoundedCornerShape(8.dp))
                    .padding(1.dp)
            ) { CubeIcon("check", hintGreen, 15.dp) }
        }
        Spacer(Modifier.height(4.dp))
        // The label is the second value of the first typeNames pair whose first equals type. An
        // unmatched type shows an empty string.
        Text(
            (typeNames.firstOrNull { it.first == type }?.second) ?: "",
            color = CubeStyle.text,
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
    }
}
