/*
 * Defines a screen that renders ScreenContent inside a Material theme whose default typography
 * uses the CubeFonts.minecraft font family.
 */
package net.valdator.hud.client.plus

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import net.valdator.hud.client.ui.CubeFonts

class GymLeadScreen : PlusScreenBase(1200f, 800f) {

    /**
     * Backed by Compose state, so writes to these properties recompose any composable that reads
     * them; both start as empty strings.
     */
    private var chosen: String by mutableStateOf("")
    private var chosenFor: String by mutableStateOf("")

    override fun onEscape(): Boolean = false

    @Composable
    override fun content() {
        MaterialTheme(typography = Typography(defaultFontFamily = CubeFonts.minecraft)) {
            ScreenContent()
        }
    }
}
