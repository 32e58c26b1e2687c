package net.valdator.hud.client.wiki

import androidx.compose.ui.geometry.Rect

/**
 * Passes the two strings and optional bounds straight to registerModel.
 */
internal class WikiScreenComposeClosure5x1x1x5x10x1(
    private val receiver: WikiScreen
) : (String, String, Rect?) -> Unit by receiver::registerModel
