package net.valdator.hud.client.menu

import kotlin.jvm.internal.FunctionReferenceImpl

internal class CubeTitleScreenServerColumnClosure1x1x1x2x1(receiver: Any?) : FunctionReferenceImpl(
    0, receiver, CubeTitleScreen::class.java, "beginServerProbes", "beginServerProbes()V", 0
), () -> Unit {
  /**
   * The receiver must be a CubeTitleScreen, otherwise the cast throws ClassCastException.
   */
  override fun invoke() = (receiver as CubeTitleScreen).beginServerProbes()
}
