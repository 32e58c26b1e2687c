/*
 * Private immutable value that groups a bonus's display data, including its Compose color.
 */
package net.valdator.hud.client.expedition

import androidx.compose.ui.graphics.Color

private data class Bonus(
    val label: String,
    val fraction: Float,
    val text: String,
    val color: Color,
    val icon: String,
)
