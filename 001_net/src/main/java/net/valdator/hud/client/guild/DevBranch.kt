/*
 * Immutable holder of an id, title, Compose Color and icon string; init assigns each constructor
 * argument once and nothing reassigns them.
 */
package net.valdator.hud.client.guild

import androidx.compose.ui.graphics.Color

internal class DevBranch(id: String, title: String, color: Color, icon: String) {
    val id: String
    val title: String
    val color: Color
    val icon: String

    init {
        this.id = id
        this.title = title
        this.color = color
        this.icon = icon
    }

}
