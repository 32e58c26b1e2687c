/*
 * Keeps the state in concurrent maps and a volatile flag, so that values written on one thread can
 * be read on another without locks.
 */
package net.valdator.hud.client.expedition

import androidx.compose.ui.geometry.Rect
import java.util.concurrent.ConcurrentHashMap

/**
 * ネイティブ描画ボックスの実行時状態: キーごとの[entries]、IDごとの矩形[regions]、抑止フラグ[suppressed]。
 */
class NativeRegistry {
  data class Entry(
    val rect: Rect, val item: String, val preview: String,
    val dp: Float, val region: String, val yaw: Float,
    val sleep: Boolean = false,
  )

  val entries = ConcurrentHashMap<String, Entry>()
  /** region ID→矩形。 */
  val regions = ConcurrentHashMap<String, Rect>()

  @Volatile
  var suppressed = false
}
