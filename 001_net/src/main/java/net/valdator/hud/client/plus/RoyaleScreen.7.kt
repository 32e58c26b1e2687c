/*
 * Builds the Royale tab of the Plus panel as a Compose screen over the state held by
 * PlusRepository.royale. reload asks the model to reload and then calls refresh, which copies
 * RoyaleHud.SCHEDULE_SEC into a fresh array. tabSubtitle and content read model.st on every call
 * and branch on its phase string and its boss, bossIn and left fields. Countdowns subtract
 * model.elapsedSec() from the stored second values. Card, StatCol and StatRow pass their arguments
 * straight to the shared ui helpers of the same names.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt
import net.valdator.hud.client.hud.RoyaleHud
import net.valdator.hud.client.ui.CubeStyle

class RoyaleScreen : PlusScreenBase() {

    /**
     * Only this reference is kept, and st is read afresh in tabSubtitle and content, so both
     * reflect whatever the model last loaded.
     */
    private val model = PlusRepository.royale

    private var bosses = DoubleArray(0)
    private var hasPrizes = false

    override fun refresh() {
        // Builds a new DoubleArray on each refresh rather than filling the old one, so the array's
        // length follows the schedule's length.
        bosses = RoyaleHud.SCHEDULE_SEC.toDoubleArray()
        hasPrizes = false
    }

    /**
     * The model reloads first, and refresh runs after it.
     */
    override fun reload() { model.reload(); refresh() }

    override val tabIcon: ImageVector get() = CubeIcons.Medal
    override val tabTint: Color get() = Color(0xFFFFD166)

    /**
     * Any phase string other than the three matched ones falls to the generic text, and an ENDED
     * state with an empty winner shows a dash.
     */
    override fun tabSubtitle(): String = when (model.st.phase) {
        "REGISTRATION" -> "Регистрация · ${model.st.players}/${model.st.need}"
        "RUNNING" -> when {
            model.st.boss -> "Бой за главную арену"
            // A negative bossIn counts as no boss countdown, and content and ArenaCol test it the
            // same way with >= 0.
            model.st.bossIn >= 0L -> "Охота идёт"
            else -> "Игра идёт"
        }
        "ENDED" -> "Победитель: ${model.st.winner.ifEmpty { "—" }}"
        else -> "Следите за прогрессом"
    }

    /**
     * Returns 1 for the active tab and 0.8 otherwise.
     */
    override fun topBarMid(active: Boolean): Float = if (active) 1f else 0.8f

    @Composable
    override fun content() {
        val s = model.st
        val elapsed = model.elapsedSec()
        val phaseColor = when (s.phase) {
            "REGISTRATION" -> CubeStyle.ok
            "RUNNING" -> if (s.boss) CubeStyle.warn else CubeStyle.info
            else -> CubeStyle.accent
        }
        // While running with no boss, the headline is the time left minus elapsed. For example,
        // left 300 and elapsed 45 pass 255 seconds to clock.
        val value = when (s.phase) {
            "REGISTRATION" -> "${s.players}/${s.need}"
            "RUNNING" -> if (s.boss) "БОСС" else clock(s.left - elapsed)
            else -> "—"
        }
        val label = when (s.phase) {
            "REGISTRATION" -> "заявки"
            "RUNNING" -> if (s.boss) "главная арена" else "до босса"
            else -> "результат"
        }
        // This is the ring's denominator. bossIn is used only when strictly positive, so a bossIn
        // of 0, which the other checks treat as a live countdown, falls back to WIN_SEC.
        val total = if (s.bossIn > 0L) s.bossIn else RoyaleHud.WIN_SEC.toLong()

        // The span widths pair up as 9+3, 6+6 and 12, so each visual row adds up to 12.
        Grid(2) {
            Card("На арену", Color(0xFF43D58A), Modifier.span(9)) {
                ArenaCol(s, elapsed)
            }
            EvCard("Текущий статус", phaseColor, Modifier.span(3)) {
                Row(
                    Modifier.fillMaxSize(),
                    horizontalArrangement = Arrangement.spacedBy(18.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The ring fraction is the remaining time over total. For example, left 300,
                    // elapsed 60 and total 600 give 0.4. A total that is not positive shows a full
                    // ring.
                    Ring(
                        if (total > 0L) ((s.left - elapsed).toFloat() / total) else 1f,
                        130.dp,
                        phaseColor,
                    ) { Text(value, color = CubeStyle.text, fontSize = 22.sp, fontWeight = FontWeight.Bold, lineHeight = 26.sp) }
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
                        Text(label, color = CubeStyle.muted, fontSize = 11.sp, lineHeight = 14.sp)
                        // The boss check comes before the bossIn check, so an active boss wins
                        // over a countdown. ENDED and unknown phases both get the announcement
                        // text.
                        val shortStatus = when {
                            s.phase == "RUNNING" && s.boss -> "Босс уже на арене!"
                            s.phase == "RUNNING" && s.bossIn >= 0L -> "Босс появится через " + clock(s.bossIn - elapsed)
                            s.phase == "REGISTRATION" -> "Записалось ${s.players} из ${s.need}"
                            else -> "Регистрация откроется заранее, придёт анонс в чат"
                        }
                        Text(shortStatus, color = phaseColor, fontSize = 15.sp, fontWeight = FontWeight.Bold, lineHeight = 18.sp)
                        // This hint about being moved to the arena appears only during
                        // registration.
                        if (s.phase == "REGISTRATION") {
                            Text(
                                "Зарегистрированных сразу переносит на арену. Когда время выйдет, начнётся битва.",
                                color = CubeStyle.muted,
                                fontSize = 10.sp,
                                lineHeight = 13.sp,
                            )
                        }
                    }
                }
            }
            // This card and the two below hold fixed text and do not depend on the state.
            Card("Этапы игры", CubeStyle.accent, Modifier.span(6)) {
                StatCol {
                    StatRow("РАСПИСАНИЕ", "", head = true)
                    StatRow("Регистрация", "сейчас скоро")
                    StatRow("Битва", "по таймеру")
                    StatRow("Финал", "арена")
                    StatRow("Помощь", "донат")
                }
            }
            Card("Даты проведения", Color(0xFF60A5FA), Modifier.span(6)) {
                StatCol {
                    StatRow("РАСПИСАНИЕ", "", head = true)
                    StatRow("Обычная", "каждый час / день / неделю")
                    StatRow("Донатная", "в указанное время")
                    StatRow("Шанс приза", "1 из 5")
                    StatRow("Трансляция", "удержание B")
                }
            }
            Card("Важно знать", CubeStyle.warn, Modifier.span(12)) {
                StatCol {
                    StatRow("УСЛОВИЯ", "", head = true)
                    StatRow("Вход", "по регистрации")
                    StatRow("Слоты", "регистрируются")
                    StatRow("Победа", "арена")
                    StatRow("Промах", "спектатор / следующее")
                }
            }
        }
    }

    // ---------------- shared inner UI ----------------

    @Composable private fun Card(
        title: String,
        accentColor: Color,
        modifier: Modifier,
        content: @Composable () -> Unit,
    ) = net.valdator.hud.client.ui.Card(title, accentColor, modifier, content)

    /**
     * Chooses the explanatory line by phase, then lists arena facts. The boss countdown here uses
     * the same bossIn minus elapsed as the status card.
     */
    @Composable
    private fun ArenaCol(s: RoyaleHud.State, elapsed: Long) {
        val sub = when (s.phase) {
            "REGISTRATION" ->
                "Нажмите «Зарегистрироваться»: это откроет раздел записи в игру."
            "RUNNING" -> when {
                s.boss -> "Финал: босс в центре арены. Кто первым его добьёт — победитель."
                s.bossIn >= 0L ->
                    "Битва идёт: собирайте очки, не погибните. До босса " +
                        clock(s.bossIn - elapsed)
                else -> "Битва идёт: собирайте очки и доберитесь до главной арены."
            }
            else ->
                if (s.winner.isEmpty()) "Раунд завершён. Эпичный финал — дождитесь окончания всех раундов."
                else "Победитель ${s.winner} пал на арене. Раунд окончен."
        }
        StatCol {
            Text(sub, color = CubeStyle.muted, fontSize = 10.sp, lineHeight = 13.sp)
            Spacer(Modifier.height(8.dp))
            StatRow("АРЕНА", "", head = true)
            StatRow("Локация", "главный арена-спавн")
            // Shows a dash when bossIn is negative, which matches the no-countdown case above.
            StatRow("До босса", if (s.bossIn >= 0L) clock(s.bossIn - elapsed) else "—")
            StatRow("Регистрация", "${s.players}/${s.need}")
            // yourChance is treated as a fraction and rounded to a whole percent. For example,
            // 0.237 becomes 24%.
            StatRow("Ваш шанс", "${(s.yourChance * 100).roundToInt()}%")
        }
    }

    /**
     * This forwarder keeps the calls in this class short and does not change the content.
     */
    @Composable private fun StatCol(content: @Composable () -> Unit) = net.valdator.hud.client.ui.StatCol(content)

    /**
     * The warn and head flags default to false and are passed through unchanged, and head is set
     * only on the heading rows.
     */
    @Composable private fun StatRow(label: String, value: String, warn: Boolean = false, head: Boolean = false) = net.valdator.hud.client.ui.StatRow(label, value, warn, head)
}
