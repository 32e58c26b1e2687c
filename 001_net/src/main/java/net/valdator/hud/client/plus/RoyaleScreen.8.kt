/*
 * Builds the round-phase card of the Royale screen from a RoyaleHud.State snapshot. It picks the
 * text and buttons first by the phase string, then by joined, the pokemon count or status. Each
 * button passes a fixed "br ..." string to command, and the team-check buttons call
 * go(RoyaleTab.TEAM) before sending "br check". The function keeps no state between calls, so each
 * composition rebuilds the card from the state passed in.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.hud.RoyaleHud
import net.valdator.hud.client.ui.CubeStyle

class RoyaleScreen : PlusScreenBase() {

    // Overview card content for the current round phase: hint text plus the matching actions.
    @Composable
    private fun ColumnScope.overviewEvCardContent(state: RoyaleHud.State) {
        // Phase matching is exact and case-sensitive. Any value other than REGISTRATION or
        // RUNNING, including an empty string, falls through to the announcement hint.
        when (state.phase) {
            "REGISTRATION" -> {
                // A joined player sees only the leave button. The join and check buttons appear
                // only when joined is false.
                if (state.joined) {
                    Text(
                        "Вы записаны и находитесь на арене. Не выходите с сервера до старта.",
                        color = RoyaleMint,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 15.sp
                    )
                    // Кнопка выхода из регистрации
                    SButton("Выйти из регистрации",
                        Modifier.fillMaxWidth(), "close", colorful = false,
                        h = 40.dp) { command("br leave") }
                } else {
                    Text(
                        "При регистрации проверяются команда (бан-лист и лимиты) и пустой инвентарь вместе с аксессуарами.",
                        color = CubeStyle.muted,
                        fontSize = 11.sp,
                        lineHeight = 14.sp
                    )
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        val needCount = state.needPokemon
                        // With needPokemon 3, a pokemon count of 3 enables joining. A count of 2
                        // disables the button and its label shows the required number instead.
                        val canJoin = state.pokemon >= needCount

                        // Both buttons use weight(1f), so they split the row width equally after
                        // the 10 dp gap.
                        SButton(
                            if (canJoin) "Участвовать" else "Нужно $needCount покемонов",
                            Modifier.weight(1f),
                            "check",
                            enabled = canJoin,
                            h = 42.dp,
                            accent = RoyaleMint
                        ) { command("br join") }
                        SButton("Проверить команду",
                            Modifier.weight(1f), "shield", colorful = false,
                            h = 42.dp, accent = RoyalePurple) {
                            // go is called before command, so the tab switch is requested before
                            // the check command is sent.
                            go(RoyaleTab.TEAM); command("br check")
                        }
                    }
                }
            }
            "RUNNING" -> {
                // Any status outside OUT, DISQ and ALIVE, including an empty one, gets the
                // non-participant text.
                val statusHint = when (state.status) {
                    "OUT" -> "Вы выбыли из битвы."
                    "DISQ" -> "Вы дисквалифицированы."
                    "ALIVE" -> "Вы в битве. Нажмите R на другого игрока, чтобы начать бой."
                    else -> "Вы не участвуете в этой битве."
                }
                Text(statusHint, color = CubeStyle.text, fontSize = 13.sp, lineHeight = 16.sp)
            }
            else -> {
                Text(
                    "Следите за анонсами в чате: за полчаса до регистрации придёт первое сообщение. Заранее посмотрите правила и проверьте команду.",
                    color = CubeStyle.muted,
                    fontSize = 11.sp,
                    lineHeight = 14.sp
                )
                // This button does the same as the registration-phase check button, but here it is
                // full-width because it is the only button.
                SButton("Проверить команду",
                    Modifier.fillMaxWidth(), "shield", h = 40.dp,
                    accent = RoyalePurple) { go(RoyaleTab.TEAM); command("br check") }
            }
        }
    }

}
