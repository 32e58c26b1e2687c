/*
 * Renders the face of a lab machine panel inside a Box in three layers: a radial glow tinted by
 * the given color, a canvas drawn by drawMachineCanvas, and a column of text. The running flag
 * switches every state-dependent label between the idle view (success chance and a consumption
 * warning) and the running view (ellipsis, phase text and a keep-open warning).
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType

/**
 * Accent for the catalyst line when a catalyst is inserted; LabGood colours the booster line once
 * at least one booster is present.
 */
private val LabViolet = Color(0xFFB57CFF)
private val LabGood = Color(0xFF6BEA8E)

@Composable
private fun BoxScope.machinePanelContent(
    color: Color, running: Boolean, t: Float, progress: Float, chance: Int,
    phaseText: String, catalyst: Boolean, boosters: Int, lab: LabInfo,
) {
    // Box children paint in declaration order, so this glow sits beneath the canvas and the text.
    Box(
        Modifier.fillMaxSize().background(
            Brush.radialGradient(listOf(color.copy(alpha = 0.18f), Color.Transparent))
        )
    )
    Canvas(Modifier.fillMaxSize()) { drawMachineCanvas(running, t, color, progress, this) }
    Column(
        Modifier.fillMaxSize().padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The 0.64 and 0.5 weights split the leftover height about 56/44, so the headline sits
        // just below the middle; a chance of 75 shows as "75%".
        Spacer(Modifier.weight(0.64f))
        Text(
            if (running) "…" else "$chance%",
            color = Color.White, fontSize = 34.sp, fontWeight = FontWeight.Bold, maxLines = 1,
        )
        Text(
            if (running) phaseText else "шанс успеха",
            color = color, fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 1,
        )
        Spacer(Modifier.weight(0.5f))
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(5.dp), horizontalAlignment = Alignment.Start) {
            InfoLine("Катализатор", if (catalyst) "вложен" else "не вложен", if (catalyst) LabViolet else CubeStyle.muted)
            // With 2 boosters and maxBoosters 3 this reads "2 из 3" in LabGood; zero boosters
            // stays muted.
            InfoLine("Усилители", "$boosters из ${lab.maxBoosters}", if (boosters > 0) LabGood else CubeStyle.muted)
            InfoLine("Остывание после опыта", "${lab.cooldownMinutes} мин", CubeStyle.text)
        }
        Spacer(Modifier.height(6.dp))
        // One line only, so a long caption cannot take height from the weighted spacers above.
        Text(
            if (running) "Не закрывайте окно, пока идёт опыт" else "Покемон из команды будет потрачен",
            color = CubeStyle.muted, fontSize = CubeType.caption, textAlign = TextAlign.Center, maxLines = 1,
        )
    }
}
