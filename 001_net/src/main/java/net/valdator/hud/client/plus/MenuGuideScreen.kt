/*
 * Wraps MenuGuideContent as a screen, with no open, close or Escape handling of its own.
 */
package net.valdator.hud.client.plus

import androidx.compose.runtime.Composable

class MenuGuideScreen : PlusScreenBase() { @Composable override fun content() { MenuGuideContent() } }
