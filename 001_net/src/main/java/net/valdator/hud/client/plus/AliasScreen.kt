/*
 * Shared accent colours plus a private composable that frames caller content by stacking three
 * layers in one Box, where later children draw over earlier ones.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.material.Text
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.CompositionLocalProvider
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.PlayerHead
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Shared palette + flash card: a white card over a hard-offset red shadow, topped by an accent gradient bar. */
val AGold = Color(0xFFFFD84A)
val AGreen = Color(0xFF7CFFB2)
val ARed = Color(0xFFFF4D8D)
val ABlue = Color(0xFF4EE1FF)
val APurple = Color(0xFFC59BFF)
/**
 * Eight fixed entries at indices 0 to 7; any index of 8 or more throws unless the caller wraps it,
 * e.g. 9 % 8 gives 1.
 */
val TeamColors = listOf(
    Color(0xFFE84B67), Color(0xFF4EA7FF), Color(0xFF4ADE80), Color(0xFFFFC34A),
    Color(0xFFB07BFF), Color(0xFFFF9ED2), Color(0xFF3CC8B4), Color(0xFFFF7A3D),
)

@Composable
private fun FlashCard(accent: Color, content: @Composable () -> Unit) {
    val shape = RoundedCornerShape(26.dp)
    Box(Modifier.fillMaxSize().padding(horizontal = 6.dp, vertical = 8.dp), Alignment.TopStart) {
        // Hard-offset shadow drawn below-right of the card.
        Box(Modifier.fillMaxSize().padding(start = 8.dp, top = 8.dp).background(ARed, shape))
        // Opposite 8dp insets make the card and shadow the same size, offset by 8dp, so an 8dp red
        // band shows on the right and bottom; declared second so it draws on top.
        Box(
            Modifier.fillMaxSize().padding(end = 8.dp, bottom = 8.dp)
                .clip(shape).background(Color.White, shape)
                .border(3.dp, Color(0xFF2B1260), shape),
            Alignment.Center,
        ) {
            // The card is clipped, so its rounded corners trim the strip's ends; centred content
            // drawn after it overlays the strip where they meet.
            Box(
                Modifier.fillMaxWidth().height(14.dp).align(Alignment.TopCenter)
                    .background(Brush.horizontalGradient(listOf(accent, ARed, ABlue))),
            )
            content()
        }
    }
}

/** Alias: the word card of the explaining player and the teams' scores. */
class AliasScreen(startPage: String) : PlusScreenBase(1200f, 800f) {
    override fun onOpened() { EventClient.send("alias.open") }
    override fun onClosed() {
        EventClient.send("alias.close")
        EventClient.data.remove("alias.state")
    }

    @Composable
    override fun content() = CompositionLocalProvider(LocalGameTheme provides GameThemes.alias) {
        val state = EventClient.data["alias.state"]
        Box(Modifier.fillMaxSize()) {
            GameBackdrop(GameThemes.alias, 0f)
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(Modifier.width(980.dp).height(644.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    if (state == null) EvEmpty("Загружаем игру…") else {
                        ThemedTitle(GameThemes.alias, "АЛИАС", "Объясните слово, не называя его", Modifier.fillMaxWidth())
                        Row(Modifier.weight(1f).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                            Box(Modifier.weight(1f).fillMaxHeight()) {
                                FlashCard(AGold) {
                                    Text(state.evStr("word").ifBlank { "?" }, color = Color(0xFF2B1260), fontSize = 34.sp, fontWeight = FontWeight.Bold)
                                }
                            }
                            EvCard("Команды", Modifier.width(320.dp).fillMaxHeight()) {
                                state.evRows("teams").forEachIndexed { i, t ->
                                    EvFact(t.evStr("name"), t.evInt("score").toString(), TeamColors[i % TeamColors.size], Modifier.fillMaxWidth())
                                }
                            }
                        }
                        if (state.evFlag("host")) HostExtras("alias", state, Modifier.fillMaxWidth().height(130.dp))
                    }
                }
            }
            NpcDialogHost("alias", state) { modalOpen = it }
            PlusToastHost(EventClient.toast)
        }
    }
}
