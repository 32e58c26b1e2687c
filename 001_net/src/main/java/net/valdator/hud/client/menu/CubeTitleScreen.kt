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
import org.jetbrains.skia.Image as SkiaImage

@Composable
private fun CroppedLogo() {
    Box(
        modifier = Modifier
            .width(300.dp)
            .height(78.dp)
            .clip(RoundedCornerShape(2.dp)),
        contentAlignment = Alignment.Center
    ) {
        // The image is laid out 169dp tall inside a 78dp box, so the clip shows only a band of it;
        // the -2dp offset shifts that band up slightly. Changing either height moves which part of
        // the logo shows.
        Image(
            bitmap = titleLogo,
            contentDescription = "ValdaTor",
            contentScale = ContentScale.FillWidth,
            modifier = Modifier
                .width(300.dp)
                .height(169.dp)
                .offset(y = (-2).dp)
        )
    }
}

@Composable
private fun TitleBackground(
    newsImage: ImageBitmap?,
    content: @Composable () -> Unit
) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // A null image shows the plain panel colour; changing between images or to and from null
        // fades over 500 ms.
        Crossfade(
            targetState = newsImage,
            animationSpec = tween(500),
            label = "news-background"
        ) { image ->
            if (image != null) {
                Image(
                    bitmap = image,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    alignment = Alignment.TopStart
                )
            } else {
                Box(Modifier.fillMaxSize().background(MenuColors.panel))
            }
        }
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(
                        listOf(
                            Color(8, 9, 13, 230),
                            Color(10, 11, 16, 178),
                            Color(9, 9, 16, 217)
                        )
                    )
                )
        )
        // Drawn after the horizontal scrim, so both darken the image; the vertical one darkens top
        // and bottom more than the middle.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color(0, 0, 0, 102),
                            Color.Transparent,
                            Color(0, 0, 0, 181)
                        )
                    )
                )
        )
        // Content is drawn last so it sits above the image and both scrims.
        content()
    }
}

/**
 * Throws if the resource is missing, because of the non-null assertion. The stream is closed after
 * decoding.
 */
private fun resourceBitmap(path: String): ImageBitmap =
    CubeTitleScreen::class.java.getResourceAsStream(path)!!
        .use { SkiaImage.makeFromEncoded(it.readBytes()).toComposeImageBitmap() }

/**
 * Decoded on first use, not when the file loads.
 */
private val titleLogo by lazy { resourceBitmap("/assets/cubenethud/logo.png") }
