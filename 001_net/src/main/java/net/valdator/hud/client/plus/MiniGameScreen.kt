/*
 * The one modal window of the guess and trivia mini games: it draws MiniGameDialog.page (its
 * speaker, lines, silhouette art and options) and sends the chosen option through
 * MiniGameDialog.pick. A page that was answered shows a waiting note until the server replies.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.ExpButton
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.NativePokemon
import net.valdator.hud.client.expedition.localSecond
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeIconButton
import net.valdator.hud.client.ui.CubeStyle

/** Shows the current guess or trivia page. */
class MiniGameScreen : PlusScreenBase() {

    /**
     * Draws nothing but the current page, so every value below comes from `current` and the game's
     * look.
     */
    @Composable
    override fun content() {
        // With no page set, the composable returns before the scrim is drawn, so the screen stays
        // empty.
        val current = MiniGameDialog.page ?: return
        // The look gives the accent colour, icon, title and tag that the header, the panel and the
        // buttons share.
        val look = look(current.game)
        // The silhouette video plays while a page with a species is shown, and stops with it.
        if (current.species.isNotEmpty()) DisposableEffect(current.token) {
            // The effect is keyed on the page token, so a new token disposes the old effect and
            // starts play again; the block must end with a dispose result, which
            // WhosThatDisposable(current) supplies.
            WhosThatArt.play(current.token)
            WhosThatDisposable(current)
        }
        Box(Modifier.fillMaxSize().background(CubeStyle.scrim), contentAlignment = Alignment.Center) {
            ExpPanel(Modifier.width(560.dp), accent = look.color, corner = 14.dp, padding = 18.dp) {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        CubeIcon(look.icon, look.color, 26.dp)
                        Column(Modifier.weight(1f).padding(start = 10.dp)) {
                            Text(look.title, color = look.color, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                            Text(look.tag, color = CubeStyle.muted, fontSize = 11.sp)
                        }
                        // The mute toggle appears only on pages with a species, the same condition
                        // that starts the video; its icon and label follow WhosThatArt.muted.
                        if (current.species.isNotEmpty()) CubeIconButton(
                            if (WhosThatArt.muted) "volume-off" else "volume-high",
                            if (WhosThatArt.muted) "Звук выключен" else "Звук включён",
                            look.color,
                        ) { WhosThatArt.toggleMute() }
                    }
                    if (current.speaker.isNotEmpty()) Text(current.speaker, color = CubeStyle.textSoft, fontSize = 12.sp)
                    // The art box stacks two layers: the current video frame (or the still bitmap
                    // when there is no frame) cropped to fill 180 dp, then the Pokemon on top,
                    // drawn in grayscale while the page is a silhouette.
                    if (current.species.isNotEmpty()) Box(Modifier.fillMaxWidth().height(180.dp), contentAlignment = Alignment.Center) {
                        (WhosThatArt.frame ?: WhosThatArt.bitmap)?.let {
                            Image(it, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                        }
                        NativePokemon("whos-that-" + current.token, current.species, 150.dp, grayscale = current.silhouette)
                    }
                    // Each line is styled by its kind through DialogLine below, in the order the
                    // page lists them.
                    for (line in current.lines) DialogLine(line, look.color)
                    if (current.timeout > 0) {
                        // Seconds left are the page timeout minus whole seconds since receivedAt;
                        // for example, timeout 30 and 12 400 ms elapsed gives 30 − 12 = 18. Past
                        // the timeout the result goes negative, so it is shown through maxOf(0,
                        // left), and it turns red only when the page asks for a warning and 5 or
                        // fewer seconds remain.
                        val left = current.timeout - ((localSecond.current.longValue - current.receivedAt) / 1000).toInt()
                        Text("Осталось: ${maxOf(0, left)} сек.", color = if (current.warn && left <= 5) MgRed else CubeStyle.muted, fontSize = 12.sp)
                    }
                    // This uses reference identity: the note shows only while the waiting page is
                    // this very object, so a newly received page hides it even if its contents
                    // match.
                    if (MiniGameDialog.waiting === current) {
                        Text("Ответ отправлен, ждём сервер…", color = MgBlue, fontSize = 12.sp)
                    }
                    // Confirm pages with at most three options put the buttons side by side; every
                    // other page stacks them.
                    val row = current.confirm && current.options.size <= 3
                    // On a confirm page only the first option is primary and mint; on other pages
                    // every option is primary in the game colour. All buttons disable once the
                    // page is answered. For example, a confirm page with two options gives a row
                    // of two equal buttons with the first one mint.
                    val buttons: @Composable (Modifier) -> Unit = { m ->
                        current.options.forEachIndexed { i, option ->
                            ExpButton(option, m, primary = !current.confirm || i == 0, enabled = !current.answered,
                                accent = if (current.confirm && i == 0) MgMint else look.color,
                                onClick = { MiniGameDialog.pick(current, i) })
                        }
                    }
                    // In a row, weight(1f) gives each button an equal share of the width; in a
                    // column, each button takes the full width.
                    if (row) Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) { buttons(Modifier.weight(1f)) }
                    else Column(verticalArrangement = Arrangement.spacedBy(6.dp)) { buttons(Modifier.fillMaxWidth()) }
                }
            }
        }
    }
}

/** One line of a page, styled by its kind: title, accent, info, question or plain. */
@Composable
private fun DialogLine(line: MiniGameDialog.Line, accent: Color) = when (line.kind) {
    "title" -> Text(line.text, color = CubeStyle.text, fontSize = 17.sp, fontWeight = FontWeight.Bold)
    "accent" -> Text(line.text, color = accent, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    "info" -> Text(line.text, color = CubeStyle.muted, fontSize = 12.sp)
    "question" -> Text(line.text, Modifier.fillMaxWidth(), color = CubeStyle.text, fontSize = 15.sp, textAlign = TextAlign.Center)
    else -> Text(line.text, color = CubeStyle.textSoft, fontSize = 12.sp)
}
