/*
 * Click callback that opens the points modal for one player with boosts set to false. It reads
 * "total" from the row only when invoked.
 */
package net.valdator.hud.client.plus

import com.google.gson.JsonObject

internal class PointsListOpenModalFalse(
    val openModal: Function1<StModal, Unit>,
    val name: String,
    val row: JsonObject,
) : Function0<Unit> {
    override operator fun invoke() {
        pointsModal(openModal, name, boosts = false, total = row.int("total"))
    }
}
