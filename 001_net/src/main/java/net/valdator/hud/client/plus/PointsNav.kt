/*
 * Keeps the chosen points section and member as Compose state. Opening a section or picking a
 * member asks StaffClient for the matching staff data.
 */
package net.valdator.hud.client.plus

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Навигация по разделам очков (Бусты / Очки / Формула / x2). */
class PointsNav {
  var section by mutableStateOf("points")
  /** Выбранный ник для раздела Бустов. */
  var member by mutableStateOf("")

  /**
   * An unknown target still changes section but sends no request.
   */
  fun open(target: String) {
    section = target
    when (target) {
      "points" -> StaffClient.send("st.pts")
      "boosts" -> {
        StaffClient.send("st.pts")
        // The boosts of the last picked member are fetched again only when a member is set.
        if (member.isNotBlank()) StaffClient.send("st.boost") { it.addProperty("name", member) }
      }
      "formula" -> StaffClient.send("st.formula")
      "x2" -> StaffClient.send("st.x2")
    }
  }

  /** Выбирает ник и запрашивает его бусты. */
  fun pick(name: String) {
    member = name
    StaffClient.send("st.boost") { it.addProperty("name", name) }
  }
}
