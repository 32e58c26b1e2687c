package net.valdator.hud.client.plus

import androidx.compose.ui.graphics.Color
import net.valdator.hud.client.ui.CubeStyle

/** Цвет значения по порогам: от 31 — успех, от 25 — обычный текст, иначе приглушённый. */
internal fun ivColor(value: Int): Color =
    if (value >= 31) CubeStyle.success else if (value >= 25) CubeStyle.text else CubeStyle.muted
