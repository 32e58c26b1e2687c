/*
 * Keeps a reusable composable that draws an optional image as the title screen background.
 */
package net.valdator.hud.client.menu

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale

object `ComposableSingletons$CubeTitleScreenKt` {
    /** Фон титульного экрана: картинка на весь экран, если она уже загружена. */
    internal val `lambda$1990027099`: @Composable (ImageBitmap?) -> Unit = { image ->
        if (image != null) {
            // Crop scales the image to cover the whole screen, keeping its proportions and cutting
            // off the overflow; the null description leaves it out of accessibility.
            Image(
                image,
                null,
                Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
    }
}
