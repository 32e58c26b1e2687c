/*
 * Holds a cached composable lambda for the bingo page that draws a 20 dp clock icon in the bingo
 * accent colour inside a box scope. composableLambdaInstance creates it once under a fixed key so
 * it can be reused. Trace start and end calls wrap the draw only while a trace is running.
 */
package net.valdator.hud.client.hunts

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.unit.dp
import net.valdator.hud.client.ui.CubeIcon_aM_cp0Q

object `ComposableSingletons$BingoPageKt` {

    // Clock icon drawn inside the bingo page ring
    @Suppress("UNCHECKED_CAST")
    internal val `lambda$-413348642`: Function3<BoxScope, Composer, Int, Unit> = composableLambdaInstance(
        -413_348_642,
        false,
    ) { ringScope: BoxScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C227@13024L37:BingoPage.kt#350jxx")
        // When shouldExecute returns false, skipToGroupEnd below keeps the previous output instead
        // of drawing the icon again.
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -413_348_642, changed, -1,
                    "net.valdator.hud.client.hunts.ComposableSingletons\$BingoPageKt.lambda\$-413348642.<anonymous> (BingoPage.kt:227)",
                )
            }
            CubeIcon_aM_cp0Q("clock", bingoAccent, 20.dp, composer, 438, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    } as Function3<BoxScope, Composer, Int, Unit>
}
