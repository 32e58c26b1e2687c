/*
 * Helpers for building pages from Gson JSON data: tolerant field readers pull strings, numbers,
 * flags and object lists out of a JsonObject, and time() turns epoch milliseconds into short text.
 * Section wraps content in an ExpPanel under an uppercase heading, and Line lays out one label and
 * value row inside such a section.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType

/**
 * Opaque ARGB colours, with a leading FF alpha byte.
 */
private val EvPink = Color(0xFFFF7ACB)
private val EvGold = Color(0xFFFFC34A)
private val EvBlue = Color(0xFF4EA7FF)

// Non-positive timestamps are shown as a dash.
private fun time(ms: Long): String {
    if (ms <= 0L) return "—"
    // Uses the JVM default time zone and omits the year, so a timestamp shows as, for example,
    // 05.03 14:07.
    return SimpleDateFormat("dd.MM HH:mm", Locale.ROOT).format(Date(ms))
}

@Composable
private fun Section(title: String, modifier: Modifier = Modifier, accent: Color? = null, content: @Composable ColumnScope.() -> Unit) {
    ExpPanel(modifier, accent, padding = 12.dp) {
        Column {
            // When no accent is given, the heading falls back to CubeStyle.accent, while ExpPanel
            // receives the null as is.
            Text(title.uppercase(), color = accent ?: CubeStyle.accent, fontSize = CubeType.label, fontWeight = FontWeight.ExtraBold, letterSpacing = 1.5.sp)
            Spacer(Modifier.height(6.dp))
            content()
        }
    }
}

@Composable
private fun Line(label: String, value: String, color: Color = CubeStyle.text) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // The fixed 120dp label width lines values up across rows, and the weighted value takes
        // the remaining width, cut with an ellipsis after two lines.
        Text(label, color = CubeStyle.muted, fontSize = CubeType.body, modifier = Modifier.width(120.dp), maxLines = 2)
        Text(value, color = color, fontSize = 11.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f), overflow = TextOverflow.Ellipsis, maxLines = 2)
    }
}
