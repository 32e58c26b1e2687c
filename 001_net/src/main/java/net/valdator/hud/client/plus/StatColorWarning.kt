package net.valdator.hud.client.plus

import androidx.compose.ui.graphics.Color
import net.valdator.hud.client.ui.CubeStyle

/** Цвет значения: больше нуля — предупреждение, иначе приглушённый. */
internal fun wasteColor(value: Int): Color = if (value > 0) CubeStyle.warning else CubeStyle.muted
