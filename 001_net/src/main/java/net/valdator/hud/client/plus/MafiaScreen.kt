/*
 * Provides the shared pieces for the Mafia game screen: lenient readers that pull typed values out
 * of Gson objects, labels and colours for the game phase, the palette, and two composables. The
 * JSON helpers never return null, so rendering code can chain lookups on partial or missing data.
 * phaseName and phaseColor take the same phase string, which keeps a phase's label and tint in
 * step. PlayingCard and PhaseEmblem draw only from their arguments and hold no state.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.ui.CubeStyle

import kotlin.math.cos
import kotlin.math.sin

/**
 * Any phase other than the three named ones gets the lobby label.
 */
internal fun phaseName(phase: String) = when (phase) {
    "VOTING" -> "Голосование"; "DAY" -> "День"; "NIGHT" -> "Ночь"; else -> "Лобби"
}

/**
 * Uses the same cases as phaseName, so an unknown phase is shown with the muted style colour.
 */
internal fun phaseColor(phase: String): Color = when (phase) {
    "VOTING" -> MRed
    "DAY" -> MLamp
    "NIGHT" -> MNight
    else -> CubeStyle.muted
}

internal val MGold = Color(0xFFE7DFCB)
internal val MGreen = Color(0xFF9DC49A)
internal val MRed = Color(0xFFD7263D)
internal val MBlue = Color(0xFF7E93B8)
internal val MNight = Color(0xFF6F82E8)
/**
 * Private, so the day tint is reachable from other files only through phaseColor.
 */
private val MLamp = Color(0xFFD9A441)

@Composable
internal fun PlayingCard(role: String, evil: Boolean, alive: Boolean) {
    // Evil roles switch the corner marks, the centre mark and the role text to red together.
    val ink = if (evil) MRed else Color(0xFF15110F)
    val shape = RoundedCornerShape(9.dp)
    Box(
        Modifier
            .size(150.dp, 210.dp)
            .clip(shape)
            .background(Color(0xFFEFE7D2), shape)
            .border(3.dp, Color(0xFF15110F), shape)
    ) {
        Column(Modifier.padding(8.dp).align(Alignment.TopStart), horizontalAlignment = Alignment.CenterHorizontally) {
            Diamond(14.dp, ink)
        }
        // The bottom-right mark is turned 180 degrees, mirroring the top-left one as on a real
        // playing card.
        Column(
            Modifier.padding(8.dp).align(Alignment.BottomEnd).rotate(180f),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Diamond(14.dp, ink)
        }
        Column(
            Modifier.fillMaxSize().padding(horizontal = 14.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Diamond(34.dp, ink.copy(alpha = 0.9f))
            Spacer(Modifier.height(10.dp))
            Text(
                role.uppercase(),
                color = ink,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.sp,
                textAlign = TextAlign.Center,
                lineHeight = 18.sp
            )
        }
        // Drawn last inside the Box, so the dark overlay and its stamp cover the whole card face.
        if (!alive) {
            Box(Modifier.fillMaxSize().background(Color(0x99000000)), contentAlignment = Alignment.Center) {
                Stamp("ВЫБЫЛ", MRed)
            }
        }
    }
}

@Composable
internal fun PhaseEmblem(phase: String) {
    Canvas(Modifier.size(56.dp)) {
        val c = center
        // r is 26% of the smaller side; on the 56 dp canvas that is about 14.6 dp, and every shape
        // below scales from it.
        val r = size.minDimension * 0.26f
        when (phase) {
            "NIGHT" -> {
                drawCircle(MNight.copy(alpha = 0.25f), size.minDimension * 0.5f, c)
                drawCircle(Color(0xFFDDE5FF), r * 1.2f, c)
                // A dark disc shifted right and up over the light disc leaves a crescent.
                drawCircle(Color(0xFF0D0B10), r * 1.1f, Offset(c.x + r * 0.7f, c.y - r * 0.3f))
            }

            "VOTING" -> {
                drawCircle(MRed.copy(alpha = 0.22f), size.minDimension * 0.5f, c)
                // The two diagonals run corner to corner of a square r out from the centre,
                // forming an X.
                drawLine(MRed, Offset(c.x - r, c.y - r), Offset(c.x + r, c.y + r), strokeWidth = 6f)
                drawLine(MRed, Offset(c.x + r, c.y - r), Offset(c.x - r, c.y + r), strokeWidth = 6f)
            }

            else -> {
                drawCircle(MLamp.copy(alpha = 0.22f), size.minDimension * 0.5f, c)
                drawCircle(MLamp, r, c)
                for (i in 0 until 8) {
                    // The angle steps by pi/4, giving eight rays 45 degrees apart; for example i =
                    // 2 gives about 1.57 radians, a ray pointing straight down because canvas y
                    // grows downward.
                    val a = i * 3.14159f / 4f
                    drawLine(
                        MLamp,
                        Offset(c.x + cos(a) * r * 1.4f, c.y + sin(a) * r * 1.4f),
                        Offset(c.x + cos(a) * r * 1.9f, c.y + sin(a) * r * 1.9f),
                        strokeWidth = 4f
                    )
                }
            }
        }
    }
}

/** A card suit mark: a square turned on its corner, [size] across. */
@Composable
internal fun Diamond(size: androidx.compose.ui.unit.Dp, color: Color) {
    Canvas(Modifier.size(size)) {
        val path = androidx.compose.ui.graphics.Path().apply {
            moveTo(center.x, 0f); lineTo(this@Canvas.size.width, center.y); lineTo(center.x, this@Canvas.size.height); lineTo(0f, center.y); close()
        }
        drawPath(path, color)
    }
}

/** Tally marks for [count] votes: one stroke a vote, at most ten shown. */
@Composable
internal fun Tally(count: Int, color: Color) {
    Row(horizontalArrangement = Arrangement.spacedBy(2.dp)) {
        repeat(count.coerceIn(0, 10)) { Box(Modifier.size(3.dp, 12.dp).background(color)) }
    }
}

/** Mafia: players and the vote for everyone, the roles and the kill/revive/remove tools for the host. */
class MafiaScreen(startPage: String) : PlusScreenBase(1200f, 800f) {
    private var tab by mutableStateOf(if (startPage == "host") "control" else "game")
    /** Id and name of the custom role the host picked with «Имя». */
    internal var roleDialog by mutableStateOf("")
    internal var roleName by mutableStateOf("")

    override fun onOpened() { EventClient.send("mafia.open") }
    override fun onClosed() {
        EventClient.send("mafia.close")
        EventClient.data.remove("mafia.state")
    }
    override fun onEscape(): Boolean {
        if (roleDialog.isBlank()) return false
        roleDialog = ""; roleName = ""; modalOpen = false
        return true
    }
    internal fun showModal(open: Boolean) { modalOpen = open }

    @Composable
    override fun content() = CompositionLocalProvider(LocalGameTheme provides GameThemes.mafia) {
        val state = EventClient.data["mafia.state"]
        Box(Modifier.fillMaxSize()) {
            GameBackdrop(GameThemes.mafia, 0f)
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(Modifier.width(980.dp).height(644.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    if (state == null) EvEmpty("Загружаем игру…") else {
                        val phase = str(state, "phase")
                        Row(Modifier.fillMaxWidth().height(56.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                            PhaseEmblem(phase)
                            ThemedTitle(GameThemes.mafia, "МАФИЯ", "Город засыпает, просыпается мафия", Modifier.weight(1f))
                            SPill(phaseName(phase).uppercase(), phaseColor(phase))
                            PlusTab("Игра", "trophy", tab == "game", MGold, 0, 96) { tab = "game" }
                            if (flag(state, "host")) PlusTab("Ведущий", "settings-cog", tab == "control", MGreen, 0, 108) { tab = "control" }
                        }
                        Box(Modifier.weight(1f).fillMaxWidth()) {
                            if (tab == "control" && flag(state, "host")) ControlPage(state) else GamePage(state, phase)
                        }
                    }
                }
            }
            NpcDialogHost("mafia", state) { modalOpen = it }
            if (roleDialog.isNotBlank()) RoleDialog()
            PlusToastHost(EventClient.toast)
        }
    }

    /** The custom role picked with «Имя»: its name in a field, saved by the host with mafia.h.role.name. */
    @Composable
    private fun RoleDialog() {
        // Dimmed backdrop; a click on it closes the dialog and sends nothing.
        Box(Modifier.fillMaxSize().background(Color(0xCC000000)).clickable { onEscape() }, contentAlignment = Alignment.Center) {
            ExpPanel(Modifier.width(480.dp).height(200.dp).clickable(enabled = false) { }, accent = MGold, glow = true, pad = 16.dp) {
                Column(Modifier.fillMaxSize().padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text("Название роли", color = CubeStyle.text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    FlanField(roleName, { roleName = it }, "Название роли")
                    Spacer(Modifier.weight(1f))
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        SButton("Закрыть", Modifier.weight(1f), primary = false, height = 38.dp) { onEscape() }
                        SButton("Сохранить", Modifier.weight(1f), "check", enabled = roleName.isNotBlank(), height = 38.dp, accent = MGreen,
                            onClick = RoleRenameAction(this@MafiaScreen))
                    }
                }
            }
        }
    }

    @Composable
    private fun GamePage(state: JsonObject, phase: String) {
        val me = state.obj("me")
        val running = flag(state, "running")
        val players = rows(state, "players")
        Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            EvCard("Ваша карта", Modifier.width(300.dp).fillMaxHeight()) {
                if (!flag(me, "in")) Text("Вы наблюдаете за игрой.", color = CubeStyle.muted, fontSize = 11.sp)
                else PlayingCard(str(me, "role").ifBlank { "?" }, flag(me, "evil"), flag(me, "alive"))
            }
            EvCard(if (phase == "VOTING") "Голосование" else "Игроки", Modifier.weight(1f).fillMaxHeight()) {
                if (players.isEmpty()) EvEmpty("Пока никто не записался")
                else LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    if (phase == "VOTING") items(players, key = { str(it, "id") }) { MafiaVoteRow(it, str(me, "vote"), me, flag(state, "host")) }
                    else items(players.withIndex().toList(), key = { str(it.value, "id") }) { PeopleRow(it.index, it.value, running, false) }
                }
            }
        }
    }

    @Composable
    private fun ControlPage(state: JsonObject) {
        val running = flag(state, "running")
        Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            Column(Modifier.width(420.dp).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                EvCard("Роли", Modifier.fillMaxWidth().weight(1f)) {
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        items(rows(state, "roles"), key = { str(it, "id") }) { MafiaRoleRow(it, running, this@MafiaScreen) }
                    }
                }
                HostExtras("mafia", state, Modifier.fillMaxWidth().height(150.dp))
            }
            EvCard("Игроки", Modifier.weight(1f).fillMaxHeight()) {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    items(rows(state, "players").withIndex().toList(), key = { str(it.value, "id") }) { PeopleRow(it.index, it.value, running, true) }
                }
            }
        }
    }
}
