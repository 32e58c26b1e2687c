/*
 * Draws one tappable shortcut tile for the expedition screen: a card holding a tinted icon square,
 * a title and hint stacked beside it, and an optional count bubble at the right edge. All colours
 * come from the one accent passed in, except the text colours, which come from CubeStyle and
 * expInk.
 */
package net.valdator.hud.client.expedition

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle

/**
 * The caller's modifier goes straight to ExpCard, so the caller sets the tile's size and
 * placement, and ExpCard handles the tap through onClick.
 */
@Composable
private fun Shortcut(
    title: String,
    hint: String,
    icon: String,
    color: Color,
    badge: Int,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    ExpCard(modifier, onClick = onClick) {
        Row(
            Modifier.fillMaxSize().padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The accent is drawn at 16% alpha for the fill and 50% alpha for the border, both
            // with the same 10dp corners.
            Box(
                Modifier.size(36.dp).background(color.copy(0.16f), RoundedCornerShape(10.dp))
                    .border(1.dp, color.copy(0.5f), RoundedCornerShape(10.dp)),
                contentAlignment = Alignment.Center,
            ) { CubeIcon(icon, color = color, size = 20.dp) }
            Spacer(Modifier.width(10.dp))
            // Weight 1f gives the text column all the width the icon and badge leave, which pushes
            // the badge to the right edge.
            Column(Modifier.weight(1f)) {
                // With one line and an ellipsis, a long title never makes the tile taller.
                Text(
                    title,
                    color = CubeStyle.text,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    hint,
                    color = CubeStyle.muted,
                    fontSize = 9.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // Count bubble, only shown when there is something pending
            if (badge > 0) {
                // A corner radius of 11dp on a 22dp box is half its size, so the bubble is a full
                // circle.
                Box(
                    Modifier.size(22.dp).background(color, RoundedCornerShape(11.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(badge.toString(), color = expInk, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
