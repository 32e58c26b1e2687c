/*
 * Builds the Lab screen's Compose content. LabContent remembers three state holders (selection
 * text, catalyst flag, booster count) and passes them to labContentBody inside a theme with the
 * Minecraft font. labRequest wraps an action name and any extra fields in a JSON object for
 * PlusUiRouter.send.
 */
package net.valdator.hud.client.plus

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeFonts

private val LabAccent = Color(0xFF58E0FF)

private val LabViolet = Color(0xFFB57CFF)

private val LabGood = Color(0xFF6BEA8E)

// Sends a lab action to the plus router; "a" carries the action name, build adds extra fields.
private fun labRequest(action: String, build: (JsonObject) -> Unit = {}) {
    val o = JsonObject()
    o.addProperty("a", action)
    // build runs after "a" is set, so a build that writes "a" replaces the action name.
    build(o)
    PlusUiRouter.send(o)
}

@Composable
fun LabContent() {
    val selected = remember { mutableStateOf("") }
    val useCatalyst = remember { mutableStateOf(false) }
    val boosters = remember { mutableStateOf(0) }
    // The Minecraft font is the default family for every text style in the Lab.
    MaterialTheme(typography = Typography(defaultFontFamily = CubeFonts.minecraft)) {
        labContentBody(selected, useCatalyst, boosters)
    }
}
