/*
 * Defines the mini-game accent colours and picks a dialog look from a game name.
 */
package net.valdator.hud.client.plus

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import net.minecraft.class_310
import org.slf4j.LoggerFactory

private val MgGuess = Color(0xFF59E0D0)
private val MgTrivia = Color(0xFFFFC34A)
internal val MgBlue = Color(0xFF7FB0EC)
internal val MgRed = Color(0xFFFF5964)
internal val MgMint = Color(0xFF59E0A0)

/**
 * Only the exact name "trivia" gets the trivia look; any other string, including an empty one,
 * falls back to the guessing look.
 */
internal fun look(game: String): GameLook = if (game == "trivia") GameLook(
    "ВИКТОРИНА", "Вопросы про покемонов и мир Cobblemon",
    MgTrivia, "list-box", null
) else GameLook(
    "УГАДАЙ ПОКЕМОНА", "Запомни силуэт и назови имя",
    MgGuess, "trophy", null
)

/*
 * Parses UTF-8 JSON messages from the guess and trivia channels into an observable Page and opens
 * or closes MiniGameScreen to match. accept builds a Page from a "dlg" message or clears state on
 * "dlg.close". pick and send turn a chosen option index into a command string; pick then either
 * parks the page in waiting or drops the page and the screen. page and waiting are Compose state,
 * so anything that reads them recomposes when these methods reassign them. preview cycles through
 * built-in pages whose token "test" makes send do nothing.
 */
// One shared modal window for the guess and trivia mini games.
// The server sends a page as {"v":1,"t":"dlg",...}, which this object renders
// as a Compose screen. Clicking an answer sends "<game> ui <token> <i>"
// back to the server, which reacts with a fresh page or by closing the window.
object MiniGameDialog {
    private val log = LoggerFactory.getLogger("ValdaTorHUD/MiniGame")

    /**
     * kind comes from the message's "k" field and text from its "s" field; both are empty when
     * missing.
     */
    class Line(val kind: String, val text: String)
    /**
     * A new Page is built for every message and only answered changes afterwards. token is echoed
     * back by send so the server can match an answer to its page, and receivedAt is the local
     * clock at parse time.
     */
    class Page(
        val game: String,
        val token: String,
        val speaker: String,
        val lines: List<Line>,
        val options: List<String>,
        val confirm: Boolean,
        val timeout: Int,
        val warn: Boolean,
        val receivedAt: Long,
        val species: String = "",
        val silhouette: Boolean = false,
    ) {
        // Set on the first click so a double-click doesn't fire the answer twice.
        // A page without options has nothing to answer and starts out answered.
        var answered = options.isEmpty()
    }

    /**
     * Null means no dialog is shown; accept, clear, preview and pick are the writers shown here.
     */
    var page by mutableStateOf<Page?>(null)
        internal set

    // The page whose answer has been sent. The window stays open until the
    // server replies with a fresh page or closes it.
    var waiting by mutableStateOf<Page?>(null)
        internal set

    /**
     * game names the channel the bytes arrived on and later picks the command name in send. All
     * parsing happens before page is touched, so a malformed "dlg" only logs and leaves the
     * previous page in place.
     */
    fun accept(game: String, bytes: ByteArray) {
        try {
            val obj = JsonParser.parseString(String(bytes, Charsets.UTF_8)).asJsonObject
            // A missing "v" gives null and returns here without logging, as does {"v":2}; a
            // non-numeric "v" throws and is logged.
            if (obj.get("v")?.asInt != 1) return
            when (str(obj, "t")) {
                "dlg" -> {
                    // Each entry must be a JSON object; a missing "lines" array yields an empty
                    // list rather than an error.
                    val lines = obj.getAsJsonArray("lines")?.map { el ->
                        val o = el.asJsonObject
                        Line(str(o, "k"), str(o, "s"))
                    } ?: emptyList()
                    // A missing "options" array gives an empty list, which makes the Page start
                    // answered, so pick ignores it.
                    val options = obj.getAsJsonArray("options")?.map { it.asString } ?: emptyList()
                    // Arguments are positional in Page's declared order; missing confirm, warn and
                    // silhouette default to false, and timeout to 0.
                    val incoming = Page(
                        game, str(obj, "id"), str(obj, "speaker"), lines, options,
                        obj.get("confirm")?.asBoolean ?: false,
                        obj.get("timeout")?.asInt ?: 0,
                        obj.get("warn")?.asBoolean ?: false,
                        System.currentTimeMillis(),
                        str(obj, "species"),
                        obj.get("silhouette")?.asBoolean ?: false,
                    )
                    // before is captured ahead of the swap so the species check compares against
                    // the previous page: cobblemon:pikachu followed by cobblemon:charizard
                    // jingles, while pikachu twice in a row does not.
                    val before = page
                    // Any new page ends the wait for a reply, whichever page was waiting.
                    waiting = null
                    page = incoming
                    if (incoming.species.isNotEmpty()) {
                        // Fetch early so the sprite is in memory when it appears, and only
                        // jingle when the species actually changes.
                        WhosThatArt.preload()
                        if (before?.species != incoming.species) WhosThatArt.jingle()
                    }
                    val mc = class_310.method_1551()
                    // A screen is created only when the current one isn't already a
                    // MiniGameScreen, so later pages update the open screen through page instead
                    // of replacing it.
                    if (mc.field_1755 !is MiniGameScreen) mc.method_1507(MiniGameScreen())
                }
                // A close message with an id only closes the window with that token.
                "dlg.close" -> {
                    val cur = page ?: return
                    // An empty or missing id closes whatever is shown; an id of "abc" closes only
                    // a page whose token is "abc", so a late close for an earlier page leaves a
                    // newer one open.
                    if (str(obj, "id").isEmpty() || str(obj, "id") == cur.token) {
                        waiting = null
                        page = null
                        val mc = class_310.method_1551()
                        // The screen is dismissed only if it is a MiniGameScreen, so a different
                        // screen opened in the meantime stays.
                        if (mc.field_1755 is MiniGameScreen) mc.method_1507(null)
                    }
                }
            }
        } catch (e: Exception) {
            log.warn("Bad message on a mini game channel", e)
        }
    }

    /**
     * Resets state only; the screen is left as it is for callers to handle.
     */
    fun clear() {
        page = null
        waiting = null
    }

    /**
     * Missing keys and JSON null both become "", which the rest of the code reads as absent, such
     * as no species or an id that closes any page.
     */
    private fun str(o: JsonObject, key: String): String =
        o.get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""

    // Option labels that end the dialog, compared trimmed and lowercased.
    private val closing = setOf(
        "закрыть",
        "отмена",
        "понятно",
    )

    // Sample layouts for the preview; F8 steps through them without a server.
    private fun test(
        game: String, lines: List<Line>, options: List<String>,
        confirm: Boolean = false, timeout: Int = 0, warn: Boolean = false,
        species: String = "",
    ) = Page(
        game, "test", "Профессор Гесс",
        lines + Line("plain", "Тестовый экран: F8 показывает следующий, Esc закрывает."),
        options, confirm, timeout, warn, System.currentTimeMillis(),
        species, silhouette = species.isNotEmpty(),
    )

    fun preview() {
        val samples = listOf(
            test(
                "guess",
                listOf(
                    Line("title", "Кто этот покемон?"),
                    Line("accent", "Раунд 3/5"),
                    Line("info", "Выбери один вариант"),
                ),
                listOf("Пикачу", "Райчу", "Пичу", "Эмолга"),
                timeout = 15, warn = true, species = "cobblemon:pikachu",
            ),
            test(
                "guess",
                listOf(Line("title", "Кто этот покемон?"), Line("accent", "Раунд 4/5")),
                listOf("Чаризард", "Дрейкон", "Гроудон", "Рапидаш"),
                timeout = 15, warn = true, species = "cobblemon:charizard",
            ),
            test(
                "guess",
                listOf(
                    Line("title", "CobbleGuess"),
                    Line("info", "В серии: 5 силуэтов"),
                    Line("info", "Карта показывается 5 сек."),
                    Line("info", "На ответ даётся 15 сек."),
                    Line("accent", "Стрик: 12 | Лучший: 31"),
                    Line("info", "Угадано: 240 | Поражений: 18"),
                    Line("info", "Статус: можно начинать"),
                ),
                listOf("Начать серию", "Моя статистика", "Награды за стрик", "Закрыть"),
            ),
            test(
                "guess",
                listOf(
                    Line("title", "Серия провалена"),
                    Line("info", "Причина: Неверный ответ."),
                    Line("accent", "Стрик сброшен с 12"),
                    Line("info", "Новый запуск через: 30 мин."),
                ),
                listOf("Понятно"),
            ),
            test(
                "trivia",
                listOf(
                    Line("title", "Раунд 2/5"),
                    Line("accent", "Стрик: 7"),
                    Line("question", "Какой тип покемонов наносит двойной урон покемонам типа «Дракон»?"),
                ),
                listOf("Огненный", "Ледяной", "Водный", "Электрический", "Использовать пропуск вопроса"),
                timeout = 20, warn = true,
            ),
            test(
                "trivia",
                listOf(
                    Line("title", "Подтверждение старта"),
                    Line("info", "Закрытие окна или тайм-аут завершает серию"),
                    Line("accent", "Текущий стрик: 7"),
                ),
                listOf("Начать", "Отмена"),
                confirm = true,
            ),
        )
        // sample wraps through the six entries, so the seventh call (sample 6, 6 % 6 = 0) shows
        // the first layout again.
        val incoming = samples[sample % samples.size]
        sample++
        val before = page
        page = incoming
        if (incoming.species.isNotEmpty()) {
            // Same preload and jingle rule as accept, so stepping from the pikachu sample to the
            // charizard one jingles.
            WhosThatArt.preload()
            if (before?.species != incoming.species) WhosThatArt.jingle()
        }
        val mc = class_310.method_1551()
        if (mc.field_1755 !is MiniGameScreen) mc.method_1507(MiniGameScreen())
    }

    private var sample = 0

    /**
     * Any game other than "trivia" maps to "guess", so an unrecognised channel name still produces
     * a guess command.
     */
    private fun commandName(game: String) = if (game == "trivia") "trivia" else "guess"

    // Sends without touching the window - callers decide whether it stays open.
    fun send(current: Page, index: Int) {
        if (current.token == "test") return   // the preview talks to no one
        // With no handler from method_1562 the answer is dropped silently. For example, a trivia
        // page with token "t9" and index 2 sends "trivia ui t9 2".
        val handler = class_310.method_1551().method_1562() ?: return
        handler.method_45730("${commandName(current.game)} ui ${current.token} $index")
    }

    fun pick(current: Page, index: Int) {
        // answered is checked and set before sending, so a second click on the same page returns
        // here at once.
        if (current.answered) return
        current.answered = true
        send(current, index)
        // Options other than the closing ones expect a reply from the server,
        // so the window waits for it. The test page gets no reply and closes.
        if (current.token != "test") {
            // An out-of-range index gives null, which is not in closing, so the window waits. A
            // label of " Понятно " trims and lowercases to an entry of closing and closes at once.
            val label = current.options.getOrNull(index)?.trim()?.lowercase()
            if (label !in closing) {
                waiting = current
                return
            }
        }
        // Closing labels and the test page end here: page is cleared and method_1507 gets null
        // whichever screen is showing.
        page = null
        class_310.method_1551().method_1507(null)
    }
}
