/*
 * Builds the "Кто шпион" screen from one JSON state object, showing either the lobby or the
 * in-game view depending on the running flag. Content delegates to GamePage, which reads the state
 * once per composition and splits it into a fixed-width left column and a player list on the
 * right. Clicking a player in that list can pass a confirmation prompt to VoteClient and then run
 * a chat command through CommandDispatch. RoleCard and MethodRow only read the "me" object and
 * never change it.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import net.valdator.hud.client.expedition.NativeRegion

/**
 * «Кто шпион»: слева карточка роли (в лобби — заявка на игру) и этап,
 * справа список игроков, во время голосования — голосование за исключение.
 */
class SpyScreen : PlusScreenBase() {

    override fun internalName() = "spy"
    override fun title() = "Кто шпион"
    override fun pullEvents() = true
    override val logDetails: Boolean = false

    @Composable
    override fun Content(state: JsonObject) {
        GamePage(state)
    }

    @Composable
    private fun GamePage(state: JsonObject) {
        // The running flag chooses between the lobby card and the role-plus-stage cards in the
        // left column, and it also makes player rows clickable.
        val running = evFlag(state, "running")
        val me = evObj(state, "me")
        val players = evRows(state, "players")
        // Voting counts only when the phase string is exactly "VOTING", so any other value, or a
        // missing phase, shows the plain player list.
        val voting = evStr(state, "phase") == "VOTING"
        // All three conditions must hold: with phase "VOTING", in true and alive false, canVote is
        // false, so eliminated players cannot vote.
        val canVote = voting && evFlag(me, "in") && evFlag(me, "alive")

        Row(modifier = Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
            // The left column is fixed at 360dp and the right card takes the remaining width
            // through weight(1f).
            Column(modifier = Modifier.width(360.dp).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.Start) {
                if (!running) {
                    LobbyCard(state, me)
                } else {
                    // The role card sits at the same 260dp height as LobbyCard, so the stage card
                    // below starts at the same place in both states.
                    NativeRegion(
                        "spycard",
                        Modifier.fillMaxWidth().height(260.dp),
                    ) {
                        RoleCard(state, me)
                    }
                    // weight(1f) lets the stage card fill whatever height the column has left
                    // below the 260dp role card.
                    EvCard("Этап", modifier = Modifier.fillMaxWidth().weight(1f)) {
                        AlwaysText("Слехом+ → /cube guesstheme (начать игру)", size = 18, color = SDim, maxLines = 4)
                        AlwaysText(
                            "Ведущий берёт тему и пишет слова тут в чат.",
                            size = 17, color = SDim, maxLines = 4,
                            modifier = Modifier.padding(top = 6.dp),
                        )
                        AlwaysText(
                            "Тема, раунды, исключения — в HUD/скорборде.",
                            size = 17, color = SDim, maxLines = 4,
                            modifier = Modifier.padding(top = 14.dp),
                        )
                    }
                }
            }

            EvCard(
                if (voting) "Голосование за исключение" else "Игроки",
                modifier = Modifier.weight(1f).fillMaxHeight(),
            ) {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // One PlayerRow is drawn per entry returned by evRows, so an empty list leaves
                    // the card with only its title.
                    items(players) { p ->
                        PlayerRow(p, clickable = canVote || running || evFlag(me, "judge")) {
                            val name = pStr(p, "name")
                            // The first matching branch wins: for an eligible voter a click opens
                            // a vote prompt, and in a running game without voting rights a click
                            // does nothing.
                            when {
                                // The player's name is put straight into both the prompt and the
                                // command text; the command runs only inside the callback given to
                                // VoteClient.ask.
                                canVote -> VoteClient.ask("Проголосовать ЗА исключение $name?") {
                                    CommandDispatch.runString("slehmore:lgvote $name")
                                }
                                running -> {}
                                evFlag(me, "judge") -> VoteClient.ask("Успокоить-выгнать $name?") {
                                    CommandDispatch.runString("slehmore:lgkick $name")
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Composable
    private fun LobbyCard(state: JsonObject, me: JsonObject) {
        // The same "in" flag sets both the title and the green accent, and a player who has not
        // joined gets no accent.
        EvCard(
            if (evFlag(me, "in")) "Вы записаны на игру" else "Заявка на игру",
            modifier = Modifier.fillMaxWidth().height(260.dp),
            accent = if (evFlag(me, "in")) SGreen else null,
        ) {
            AlwaysText(
                "Слехом+ → Создать игру / Присоединиться (схватка). " +
                    "Судья двигает стрелки «Судья»/«Шпион», запускает «Игра», после тайма " +
                    "на выбывание игроков бросают голосом /cube guesstheme.",
                size = 17, color = SDim, maxLines = 8,
            )
            AlwaysText(
                "Строка у себя: «Встать на чат» (лобби тоже). Тайм — в HUD/скорборде.",
                size = 17, color = SDim, maxLines = 4,
                modifier = Modifier.padding(top = 14.dp),
            )
        }
    }

    @Composable
    private fun RoleCard(state: JsonObject, me: JsonObject) {
        val inGame = evFlag(me, "in")
        val spy = evFlag(me, "spy")
        val alive = evFlag(me, "alive")
        // Checks run in order, so an observer sees the observer title even if the spy flag is set;
        // the accent follows the same order: none, red, then gold.
        EvCard(
            when {
                !inGame -> "Вы наблюдатель"
                spy -> "Вы — шпион"
                else -> "Ваша карточка"
            },
            modifier = Modifier.fillMaxSize(),
            accent = if (!inGame) null else if (spy) SRed else SGold,
        ) {
            if (!inGame) {
                AlwaysText("Вы не в игре. Дождитесь следующего раунда — спросят записаться в чате.",
                    size = 17, color = SDim, maxLines = 6)
            } else if (spy) {
                AlwaysText("Вы выводной — ждите вскрытия «не та тема».",
                    size = 24, color = SRed, maxLines = 3)
                AlwaysText("Контратака: «Куда пошёл?» — возьмите игрока в МАНИПУЛЯЦИЮ (Y), пока хендшейк.",
                    size = 17, color = SDim, maxLines = 4, modifier = Modifier.padding(top = 10.dp))
                // Only the spy branch shows MethodRow, which receives the theme string and the
                // alive flag.
                MethodRow(evStr(me, "theme"), alive)
            } else {
                AlwaysText("Тема — у судьи в карточке хоста и в чате.",
                    size = 20, color = SDim, maxLines = 4)
                AlwaysText("Описывайте словами, не называя саму тему. Кикают одного, но возможно ошиблись?",
                    size = 17, color = SDim, maxLines = 4, modifier = Modifier.padding(top = 10.dp))
            }
        }
    }
}

@Composable
private fun MethodRow(map: String, alive: Boolean) {
    Row(
        modifier = Modifier.padding(top = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The box has a fixed 76x32dp size and one line of text, so a long value is limited to
        // that one line inside the box.
        Box(
            modifier = Modifier.size(76.dp, 32.dp).clip(RoundedCornerShape(7.dp)).background(SPanel2),
            contentAlignment = Alignment.Center,
        ) { AlwaysText(map, size = 17, color = SGold, bold = true, maxLines = 1) }
        // The status text switches on alive alone, so a dead spy still sees the theme label but
        // with the knocked-out wording.
        AlwaysText(
            "Метод: ${if (alive) "шлёт чем хочет" else "лайф выбит"}",
            size = 17, color = SDim, bold = true, maxLines = 1,
        )
    }
}
