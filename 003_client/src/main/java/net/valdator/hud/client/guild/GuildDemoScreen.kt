/*
 * Shows a guild management panel through Compose: a fixed 900 by 500 dp panel centred on the
 * screen. It holds a header with a close action, a row of tab buttons and a content area. The
 * selected tab lives in remembered state inside compose. A button click writes that state, which
 * highlights the button and makes Crossfade switch the body over 150 ms.
 */
package net.valdator.hud.client.guild

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.valdator.hud.client.compose.CubeComposeScreen
import net.minecraft.class_310

/**
 * At 1920x1080 with base density 3, the limits are 1898/900 ≈ 2.11 and 1058/500 ≈ 2.12, so the
 * density becomes about 2.11; once the limits fall below the 0.18 floor, the panel overflows
 * instead of shrinking further.
 */
class GuildDemoScreen : CubeComposeScreen() {
    // Shrinks the density so the 900x500 panel fits the framebuffer with a small margin.
    override fun sceneDensity(baseDensity: Float, framebufferWidth: Int, framebufferHeight: Int): Float = minOf(
        baseDensity,
        (framebufferWidth - 22f) / 900f,
        (framebufferHeight - 22f) / 500f
    ).coerceAtLeast(.18f)

    @Composable override fun compose() {
        // remember keeps the chosen tab across recompositions, and each new composition of the
        // screen starts on OVERVIEW.
        var tab by remember { mutableStateOf(GuildTab.OVERVIEW) }

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Box(
                modifier = Modifier.width(900.dp).height(500.dp),
                contentAlignment = Alignment.TopStart
            ) {
                CubePanel(modifier = Modifier.fillMaxSize(), padding = 12.dp) {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(9.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        GuildProfileHeader(onClose = { class_310.method_1551().method_1507(null) })

                        Row(
                            horizontalArrangement = Arrangement.spacedBy(7.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // One button per enum entry in declaration order; selected compares
                            // each entry with the state, so only the current tab is highlighted.
                            GuildTab.entries.forEach {
                                CubeButton(
                                    label = it.title,
                                    icon = it.icon,
                                    selected = tab == it,
                                    onClick = { tab = it }
                                )
                            }
                        }
                        Crossfade(targetState = tab, animationSpec = tween(150)) {
                            // Crossfade passes each state it shows as it, so during the 150 ms
                            // fade the outgoing and incoming tab bodies are both composed.
                            when (it) {
                                GuildTab.OVERVIEW -> GuildOverviewTab()
                                GuildTab.MEMBERS -> GuildMembersTab()
                                GuildTab.STASH -> GuildStashTab()
                                GuildTab.PERMISSIONS -> GuildPermissionsTab()
                                GuildTab.ACTIVITY -> GuildActivityTab()
                            }
                        }
                    }
                }
            }
        }
    }
}
