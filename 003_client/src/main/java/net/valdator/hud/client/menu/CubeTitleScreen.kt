/*
 * Loads a bundled logo once and defines two private title-screen composables. One shows a fixed
 * band of that logo. The other fills its space with an optional news image, darkens it with two
 * gradient layers and draws the caller's content on top. Child order inside the background Box
 * sets the stacking, from image to gradients to content.
 */
package net.valdator.hud.client.menu

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

/**
 * Decoding waits until first access and then reuses the bitmap; a missing resource fails at that
 * first use.
 */
private val titleLogo: ImageBitmap by lazy { resourceBitmap("/assets/cubenethud/logo.png") }

private fun resourceBitmap(path: String): ImageBitmap {
    // The !! throws if the path is absent from the classpath, and use closes the stream after
    // reading.
    val bytes = CubeTitleScreen::class.java.getResourceAsStream(path)!!.use { it.readBytes() }
    return org.jetbrains.skia.Image.makeFromEncoded(bytes).toComposeImageBitmap()
}

@Composable
private fun CroppedLogo() {
    // The 78dp box clips a 169dp image centred in it: its top sits at (78-169)/2 = -45.5dp, plus
    // the -2dp offset gives -47.5dp, so image rows 47.5 to 125.5 show.
    Box(
        modifier = Modifier
            .width(300.dp)
            .height(78.dp)
            .clip(RoundedCornerShape(2.dp)),
        contentAlignment = Alignment.Center
    ) {
        // FillWidth scales the bitmap to the 300dp width.
        Image(
            bitmap = titleLogo,
            contentDescription = "ValdaTor",
            modifier = Modifier.width(300.dp).height(169.dp).offset(y = (-2).dp),
            contentScale = ContentScale.FillWidth
        )
    }
}

@Composable
private fun TitleBackground(newsImage: ImageBitmap?, content: @Composable () -> Unit) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // News image background, crossfades when image changes
        Crossfade(
            targetState = newsImage,
            animationSpec = tween(durationMillis = 500),
            label = "news-background"
        ) { bmp ->
            if (bmp != null) {
                // A null image draws nothing, so the gradients then cover an empty area.
                Image(
                    bitmap = bmp,
                    contentDescription = "News Background",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
        }
        // Horizontal gradient overlay
        Box(Modifier.fillMaxSize().background(Brush.horizontalGradient(listOf(
            Color(0xE608090D), Color(0xB20A0B10), Color(0xD9090910)))))
        // Vertical gradient overlay
        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(
            Color(0x66000000), Color.Transparent, Color(0xB5000000)))))
        // Drawn last, so it sits above both overlays.
        content()
    }
}
