/*
 * Renders one lazy-list row by index, either as a realm header or as a location card. The card is
 * enabled when level is at least requiredLevel (level 5 with requiredLevel 5 enables it) and
 * marked selected when its id matches the wizard's chosen location.
 */
package net.valdator.hud.client.expedition

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * One row of the route step list: a [RouteRow] carrying a realm renders its header, one
 * carrying a location renders its card.
 */
internal class RouteStepItemContent(
    private val items: List<RouteRow>,
    private val level: Int,
    private val wizard: WizardState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val row = items[index]
        // A row holding both a realm and a location shows only the header, and a row holding
        // neither renders nothing.
        if (row.realm != null) RealmHeader(row.realm, level)
        else
            row.location?.let { location ->
                LocationCard(
                    location,
                    level >= location.requiredLevel,
                    wizard.location?.id == location.id,
                    // Keyed on wizard and location so a reused row slot doesn't keep the
                    // previous location's callback.
                    remember(wizard, location) { { wizard.location = location } },
                )
            }
    }
}
