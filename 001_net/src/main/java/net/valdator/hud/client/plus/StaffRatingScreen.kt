/*
 * Holds the gold accent colour and the captions shown for the staff star rating.
 */
package net.valdator.hud.client.plus

import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType

internal val RateGold = Color(0xFFFFC34A)

/** Captions for the 0-5 star rating; index 0 is the unrated state. */
internal val Captions = listOf("", "Ужасно", "Плохо", "Нормально", "Хорошо", "Отлично")

/**
 * The player's screen for rating the moderator of a closed ticket: one to five stars, an optional
 * preset or typed comment, and a send button (disabled until a star is chosen).
 */
class StaffRatingScreen : PlusScreenBase(560f, 380f) {
    private var stars by mutableStateOf(0)
    private var comment by mutableStateOf("")

    @Composable
    override fun content() {
        val r = StaffClient.rating ?: return
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Column(Modifier.width(460.dp).background(Color(0xEE0D1117)).padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("Оцените модератора ${r.moderator}", color = CubeStyle.text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Text("Тикет #${r.id}", color = CubeStyle.muted, fontSize = CubeType.body)
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    for (s in 1..5) {
                        SButton(if (s <= stars) "★" else "☆", primary = s <= stars, height = 36.dp, accent = RateGold) { stars = s }
                    }
                }
                Text(Captions[stars], color = RateGold, fontSize = CubeType.body, fontWeight = FontWeight.Bold)
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    for (p in r.presets) SButton(p, primary = comment == p, height = 26.dp) { comment = p }
                }
                FlanField(comment, { comment = it }, "Комментарий (необязательно)", maxLength = 120)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    SButton("Позже", primary = false, height = 32.dp) { method_25419() }
                    SButton("Отправить", enabled = stars > 0, height = 32.dp, accent = RateGold) {
                        StaffClient.send("st.rate") {
                            it.addProperty("id", r.id)
                            it.addProperty("stars", stars)
                            it.addProperty("comment", comment)
                        }
                        method_25419()
                    }
                }
            }
        }
    }
}
