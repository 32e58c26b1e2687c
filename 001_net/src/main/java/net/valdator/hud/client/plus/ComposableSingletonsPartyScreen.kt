/*
 * Holds two composable lambdas for the party screen. The first reads PartyClientState.info each
 * time it runs and falls back to mode "gift" when info is null, so modeColor always gets a mode
 * for the accent. It stacks a gradient backdrop, ambient particles, a centred fixed-size column
 * and a toast host. The second draws a dimmed lock icon with a caption inside a BoxScope.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.AmbientParticles
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle

// Full party screen: header plus either a loading hint or the party body.
internal val `lambda$47007672`: @Composable () -> Unit = {
    val info = PartyClientState.info
    val mode = info?.mode ?: "gift"
    val accent = modeColor(mode)
    Box(modifier = Modifier.fillMaxSize().background(
        Brush.verticalGradient(listOf(Color(3422881547L), Color(2953383186L), Color(3422881547L))))
    ) {
        // Drawn first in the outer Box, so the column and the toast host paint over the particles.
        AmbientParticles(accent, 28)
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier.width(980.dp).height(644.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The header is called before the null check, so PartyHeader also receives a null
                // info while loading.
                PartyHeader(info)
                if (info == null) {
                    // weight(1f) gives this box all height left in the 644dp column after the
                    // header and the 10dp spacing; PartyBody gets the same weight below.
                    Box(
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "\u0417\u0430\u0433\u0440\u0443\u0436\u0430\u0435\u043c \u043a\u043e\u043c\u0430\u043d\u0434\u0443\u2026",
                            color = CubeStyle.muted,
                            fontSize = 11.sp
                        )
                    }
                } else {
                    // The accent passed here comes from the same info, so header, body and
                    // particles share one mode colour.
                    PartyBody(info, accent, Modifier.weight(1f).fillMaxWidth())
                }
            }
        }
        // Placed last in the full-screen Box, so the toast draws above everything and is not
        // limited to the column's bounds.
        PlusToastHost(PartyClientState.toast)
    }
}

// Placeholder content for an empty party slot.
internal val `lambda$217312800`: @Composable BoxScope.() -> Unit = {
    Box(modifier = Modifier.fillMaxSize().alpha(0.6f), contentAlignment = Alignment.Center) {
        // The 0.6 alpha on the enclosing box dims the icon and the caption together.
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            CubeIcon("lock", CubeStyle.muted, 30.dp)
            Spacer(modifier = Modifier.height(6.dp))
            Text(
                text = "\u041f\u0443\u0441\u0442\u043e\u0439 \u0441\u043b\u043e\u0442",
                color = CubeStyle.muted,
                fontSize = 10.sp
            )
        }
    }
}
