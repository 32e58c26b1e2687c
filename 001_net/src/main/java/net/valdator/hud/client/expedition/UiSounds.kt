/*
 * Maps each UI action kind to a sound id, pitch and volume, then builds the sound with method_4757
 * and plays it, ignoring any failure. Only HOVER is rate-limited, through one timestamp that all
 * callers share.
 */
package net.valdator.hud.client.expedition

import net.minecraft.class_1109
import net.minecraft.class_310
import net.minecraft.class_3417

/**
 * UI操作の効果音を種類ごとのpitch/volumeで鳴らす。
 */
object UiSounds {
  enum class Kind { CLICK, PRIMARY, DANGER, SELECT, TAB, PAGE, HOVER, CONFIRM, ERROR }

  /** `HOVER`だけ連打制限する: 前回から70ms以内の再生は落とす。 */
  private var lastHover = 0L

  fun play(kind: Kind) {
    try {
      if (kind == Kind.HOVER) {
        val now = System.currentTimeMillis()
        // lastHover moves only when a hover actually plays, so hovers at 1000, 1050 and 1075 ms
        // play the first and the third.
        if (now - lastHover < 70) return
        lastHover = now
      }
      // CLICK and TAB use the same id, and so do DANGER and ERROR, so only pitch and volume tell
      // each pair apart.
      val (id, pitch, volume) = when (kind) {
        Kind.CLICK -> Triple(class_3417.field_15015.comp_349(), 1.0f, 0.7f)
        Kind.PRIMARY -> Triple(class_3417.field_26980, 1.35f, 0.7f)
        Kind.DANGER -> Triple(class_3417.field_14624.comp_349(), 0.75f, 0.7f)
        Kind.SELECT -> Triple(class_3417.field_15204.comp_349(), 1.5f, 0.6f)
        Kind.TAB -> Triple(class_3417.field_15015.comp_349(), 1.45f, 0.6f)
        Kind.PAGE -> Triple(class_3417.field_17481, 1.1f, 0.55f)
        Kind.HOVER -> Triple(class_3417.field_15204.comp_349(), 2.0f, 0.1f)
        Kind.CONFIRM -> Triple(class_3417.field_14627, 1.25f, 0.6f)
        Kind.ERROR -> Triple(class_3417.field_14624.comp_349(), 0.6f, 0.7f)
      }
      class_310.method_1551().method_1483().method_4873(
        class_1109.method_4757(id, pitch, volume),
      )
    } catch (e: Throwable) {
      // 再生に失敗しても無視する。
    }
  }
}
