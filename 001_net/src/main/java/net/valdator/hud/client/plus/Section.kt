package net.valdator.hud.client.plus

import androidx.compose.ui.graphics.Color

/** Раздел меню с иконкой. */
private class Section(val id: Int, val title: String, val subtitle: String, val icon: String,
                      val color: Color, val badge: Int = 0)
