/*
 * On invocation, stores the row's id in the shared int state and removes the st.trainresult entry
 * from StaffClient.extra.
 */
package net.valdator.hud.client.plus

import androidx.compose.runtime.MutableIntState
import com.google.gson.JsonObject

internal class StaffTrainingRowAction(
  private val row: JsonObject,
  private val selectedDelegate: MutableIntState
) : Function0<Unit> {
  override fun invoke() {
      val it: Int = row.int("id"); run { selectedDelegate.intValue = it }; StaffClient.extra.remove("st.trainresult")
}
}
