/*
 * Constants and helpers for the gym leader management screen: tolerant JSON readers, accent and
 * per-type colours, a description cap, cooldown choices, and the rule kinds with their labels and
 * input hints. Type colours come from the shared expedition kit.
 *
 * Renders the Gym Leader screen, where every panel reads shared GymClient state. Until GymClient
 * has loaded it shows a loading message, and when tier14 is set it shows a lock notice. Otherwise
 * it shows a tabbed chrome whose body is chosen by the tab string. Tab and ruleKind are Compose
 * state, so changing them recomposes the content, and the home tab can open the rules tab with a
 * kind already chosen.
 *
 * Renders the top bar of a gym screen from a JsonObject: the gym name, the viewer's role, an open
 * or closed pill and the action buttons. All state comes from flags in the JSON that are read on
 * each composition. The buttons only send string commands through GymClient, or pass a screen or
 * null to class_310.method_1551().method_1507.
 *
 * Supplies the building blocks for a screen built on PlusScreenBase: a titled panel, a stat tile
 * and a description editor. Each takes a caller-supplied Modifier, so the screen decides size and
 * placement. The editor holds no state of its own: the caller keeps the text and must pass every
 * change back in as the new value.
 *
 * Renders the home tab of a gym leader screen from one JsonObject, with gym statistics and
 * editable settings in two equal-width columns. Both columns read fields straight from the object.
 * A single leader flag, true for a leader or a deputy, is passed to every settings card. The
 * description lives in local state, so the counter in its card title follows edits as they are
 * made.
 *
 * Defines a screen on PlusScreenBase whose card helper wraps PointCardContent in a full-width
 * Card, passing its inputs straight through.
 *
 * Renders a gym's roster tab with Compose from a JSON payload. Base-class helpers read the roster
 * and candidate arrays and two counters, which are laid out as two columns of equal width.
 *
 * Renders the rules tab of the gym leader screen: a segmented selector of rule kinds, each showing
 * its rule count, an input row whose button sends a new ban for the selected kind, and the list of
 * that kind's rules or an empty placeholder. The selected kind lives in the ruleKind property,
 * which drives the counts' highlight, the input hint, what the button sends and which rows are
 * listed. The rule list is always rebuilt from data; the button only sends a message and clears
 * the field.
 *
 * Builds the team tab of the gym leader screen from a JSON payload. TeamTab reads the nested
 * "team" object and the viewer's leader rights, then stacks cards in a scrolling column: an
 * optional deposit-recovery card, followed by exactly one card chosen by the team state.
 *
 * Draws a battle tab from a JSON snapshot. With no battle object it shows a placeholder; otherwise
 * it shows the two sides, outcome buttons and a cancel control. Every button calls act with the
 * battle's session string and an action word. The canControl flag, read once per composition,
 * gates all of them.
 *
 * Renders a gym-leader screen on top of PlusScreenBase, where every tab is drawn from one shared
 * JsonObject of data. TabContent reads the selected tab name and routes to one tab composable, and
 * most tabs also get an accent color. StatsTab turns the "results" rows into a lazy list.
 * ErrorPanel shows an error object's title and lines, with a button that clears the error through
 * GymClient.
 *
 * Draws the gym management screen over a dark vertical gradient, using the gym entry that
 * GymClient keeps under "gym.managedata". While that entry is null, the centred 980×644 column
 * shows only a loading message. Once it is present, the column shows a top bar, a tab strip with
 * badge counts and the body of the selected tab. A pending GymClient error dims the whole screen
 * behind a panel. Toasts are drawn after everything else.
 *
 * Supplies two private composable building blocks for a gym leader screen based on PlusScreenBase:
 * a titled card and a one-line description editor. Card puts caller content in ExpPanel under a
 * bold one-line title. DescField is a controlled text field: the caller holds the text, and edits
 * reach it only through onChange.
 *
 * Renders a gym leader's home-tab description editor and cooldown picker, reading current values
 * from the JsonObject passed in. Changes go to the server through GymClient.send and are never
 * written into that object, so the saved values shown change only when the caller passes new data.
 * The leader flag gates every send.
 *
 * Holds gym-leader screen helpers in the companion object of a PlusScreenBase subclass.
 * rewardsCard reads a "rewards" object from the screen's JSON data and shows the win and loss
 * reward lists in two equal-weight columns. changeServer compares the requested server with the
 * one in the state object and sends a "gym.m.server" message through GymClient.
 *
 * Draws two pieces of the gym leader's home tab in Compose: a row for the battle mode and a server
 * picker. Both read their state from the JsonObject passed in. The leader flag decides whether the
 * mode toggle is enabled. Both functions are ColumnScope extensions, so they can only be called
 * inside a Column.
 *
 * Builds parts of a gym leader panel: a card body for setting a point, and roster entries for a
 * lazy list. The leader flag enables or disables the card's button and is passed unchanged to
 * every roster row. The card's button sends its action string through GymClient, so each card's
 * caller decides which command is sent.
 *
 * Builds list and tab content for a gym leader screen on top of PlusScreenBase. Roster and rule
 * rows are keyed by ids from each JSON object, and the rule kind picked by the user is kept in
 * ruleKind until a rule request is filled from it. The team tab shows a recovery button that only
 * leaders can press.
 *
 * Renders the team tab from a JsonObject snapshot in one of three states: confirmed rows with a
 * leader-only reset, pending rows with a deposit notice, or a prompt to submit the current party.
 * Actions go out as command strings through GymClient.send, and addSessionAction stamps session
 * fields onto an outgoing object.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import net.minecraft.class_310
import net.valdator.hud.client.expedition.AmbientParticles
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.NativeRegion
import net.valdator.hud.client.expedition.UiSounds
import net.valdator.hud.client.expedition.expTypeColor
import net.valdator.hud.client.ui.PlayerHead
import net.valdator.hud.client.ui.CubeButton
import net.valdator.hud.client.ui.CubeFonts
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle

// -- reading JSON -------------------------------------------------------------

/**
 * Elements are read with asString, so a nested object or array in the list throws.
 */
private fun JsonObject.strings(key: String): List<String> = (get(key) as? JsonArray)?.map { it.asString } ?: emptyList()

private const val DescLimit = 240

private val Cooldowns: List<Int> = listOf(1, 5, 10, 15, 20, 24)

/**
 * Pairs of rule kind key and label, and every key also has an entry in RuleHints, so a hint lookup
 * for a listed kind never misses.
 */
private val RuleKinds: List<Pair<String, String>> = listOf(
    "pokemon" to "Покемоны",
    "type" to "Типы",
    "move" to "Атаки",
    "item" to "Предметы",
)

private val RuleHints: Map<String, String> = mapOf(
    "pokemon" to "Например: mewtwo",
    "type" to "Например: fire",
    "move" to "Например: earthquake",
    "item" to "Например: leftovers",
)

/** Colours come from the shared type kit of the expedition screens. */
private fun typeColor(type: String): Color = expTypeColor(type)

/* Dates are formatted by the shared fmtDate of the plus screens (StaffScreen.kt). */

/**
 * Gym Leader config screen; its tabs are driven by GymClient.
 */
class GymLeaderScreen : PlusScreenBase(1200f, 800f) {
    /**
     * If an error is showing, escape clears it and returns true to mark the key handled; with no
     * error it returns false.
     */
    override fun onEscape(): Boolean {
        if (GymClient.error != null) { GymClient.error = null; return true }
        return false
    }

    private var tab by mutableStateOf("home")
    /**
     * ruleKind starts as "pokemon". The home tab's callback sets it just before switching to
     * rules, and RulesTab can change it afterwards.
     */
    private var ruleKind by mutableStateOf("pokemon")

    /**
     * Every tab switch sets pageStartedAt to the current time, even when the tab is unchanged.
     */
    private fun go(t: String) { tab = t; pageStartedAt = System.currentTimeMillis() }

    /** Rows of the given rule kind from the "rules" object, or an empty list when it is absent. */
    private fun JsonObject.ruleRows(kind: String): List<JsonObject> =
        (get("rules") as? JsonObject)?.rows(kind) ?: emptyList()

    /**
     * The loading message is centered in the full available space in muted 12sp text.
     */
    @Composable
    private fun Loading(text: String) { Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text(text, color = CubeStyle.muted, fontSize = 12.sp) } }

    @Composable
    override fun content() {
        // The type color is still computed when data is null, so the particles are tinted during
        // loading too.
        val data = GymClient.data["gym.managedata"] as JsonObject?
        val color = typeColor(data?.let { str(it, "type") } ?: "")

        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(Color(0xCC05070B), Color(0xB0090D12), Color(0xCC05070B))
                    )
                )
        ) {
            // Box children draw in order, so the particles stay behind the panel and the overlays.
            AmbientParticles(color, 26)

            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(
                    Modifier.width(980.dp).height(644.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    if (data == null) {
                        Loading("Загружаем панель гима…")
                    } else {
                        TopBar(data, color)
                        // tab id, label, badge count
                        val tabs = listOf(
                            Triple("home", "Обзор", 0),
                            Triple("roster", "Состав", rows(data, "roster").size),
                            Triple("rules", "Запреты", RuleKinds.sumOf { data.ruleRows(it.first).size }),
                            Triple("team", "Команда", 0),
                            Triple("battle", "Бой", if (data.get("battle") is JsonObject) 1 else 0),
                            Triple("stats", "Итоги", rows(data, "results").size),
                        )
                        // Badges count the "roster" and "results" rows, sum ruleRows over every
                        // RuleKinds entry, and show 1 for battle only when "battle" is a JSON
                        // object. Picking a tab stores its id in tab.
                        Segmented(tabs, tab, color, Modifier.fillMaxWidth(), { tab = it })
                        // weight(1f) gives the body whatever height remains after the top bar, the
                        // tabs and the 10dp gaps.
                        NativeRegion("mbody", Modifier.weight(1f).fillMaxWidth()) {
                            TabContent(data, color)
                        }
                    }
                }
            }

            // dimmed overlay with the error panel on top of everything
            GymClient.error?.let { error ->
                Box(
                    Modifier.fillMaxSize().background(Color(0xCC000000)),
                    contentAlignment = Alignment.Center,
                ) {
                    ExpPanel(Modifier.width(520.dp), GymRed, true, 14.dp) {
                        ErrorPanel(error)
                    }
                }
            }

            // Placed last so toasts appear even above the error overlay.
            PlusToastHost(GymClient.toast)
        }
    }

    @Composable
    private fun TopBar(data: JsonObject, color: Color) {
        // Read once and then reused by the pill, the toggle label, its icon and its primary style,
        // so all four always agree.
        val open = data.flag("open")
        Row(
            modifier = Modifier.fillMaxWidth().height(48.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the name column only the width the pill and buttons leave over, so
            // a long name is cut with an ellipsis instead of pushing the buttons out.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    data.str("name").uppercase(),
                    color = CubeStyle.text,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    text = when {
                        data.flag("isLeader")  -> "Вы лидер гима"
                        data.flag("isDeputy")  -> "Вы заместитель лидера"
                        else                   -> "Вы в составе гима"
                    },
                    color = CubeStyle.muted, fontSize = 9.sp, maxLines = 1
                )
            }
            SPill(
                text = if (open) "ПРИНИМАЕТ ВЫЗОВЫ" else "ЗАКРЫТ",
                color = if (open) GymGreen else CubeStyle.muted
            )
            // Leaders see the toggle even when canToggle is false.
            if (data.flag("canToggle") || data.flag("isLeader")) {
                // remember keeps one lambda instance across recompositions. It captures nothing
                // from data, so it cannot hold a stale value.
                val toggle = remember { { GymClient.send("gym.m.toggle"); Unit } }
                CubeButton(
                    label = if (open) "Закрыть гим" else "Открыть гим",
                    iconPath = if (open) "x" else "check",
                    primary = !open,
                    onClick = toggle
                )
            }
            val players = remember {
                {
                    // gym.open is sent before the new GymScreen is handed to method_1507.
                    GymClient.send("gym.open")
                    class_310.method_1551().method_1507(GymScreen()); Unit
                }
            }
            CubeButton("Игроки", "trophy", onClick = players)
            // Plays the click sound and then passes null to method_1507. Unlike the other buttons,
            // it sends no command.
            val close = remember { { UiSounds.play(UiSounds.Kind.CLICK); class_310.method_1551().method_1507(null); Unit } }
            CubeButton("Закрыть", "close", onClick = close)
        }
    }

    /** A small stat tile: the value in bold above its label. */
    @Composable
    private fun Fact(label: String, value: String, color: Color, modifier: Modifier) {
        // The caller's modifier is applied first, so its size and weight set the outer bounds.
        // Clipping comes before the background so the fill is rounded, and padding comes after it
        // so the padded area is tinted too.
        Column(
            modifier
                .clip(RoundedCornerShape(12.dp))
                .background(Color(0x55000000))
                .padding(horizontal = 10.dp, vertical = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // maxLines = 1 on both texts keeps every tile two lines tall; long text is cut rather
            // than wrapped.
            Text(value, color = color, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            Text(label, color = CubeStyle.muted, fontSize = 10.sp, maxLines = 1)
        }
    }


    // ===== Общий каркас карточки =====

    @Composable
    private fun Card(
        title: String,
        modifier: Modifier = Modifier,
        accent: Color? = null,
        content: @Composable ColumnScope.() -> Unit,
    ) {
        // The modifier and optional accent go to ExpPanel unchanged, while the inner padding and 6
        // dp spacing apply to the title and the content alike.
        ExpPanel(modifier, accent) {
            Column(
                Modifier.fillMaxSize().padding(horizontal = 14.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                Text(
                    title,
                    color = CubeStyle.text,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 14.sp,
                    maxLines = 1
                )
                // Caller content runs in the Column's scope, so it stacks below the title with the
                // same spacing.
                content()
            }
        }
    }

    // ===== Редактор описания =====

    @Composable
    private fun DescField(
        value: String,
        onChange: (String) -> Unit,
        modifier: Modifier,
    ) {
        // Newlines become spaces before the text is cut, so pasting 300 characters that contain
        // two line breaks gives the first 240 characters with spaces where the breaks were.
        BasicTextField(
            value = value,
            // single line, at most 240 characters
            onValueChange = { onChange(it.replace('\n', ' ').take(240)) },
            textStyle = TextStyle(color = CubeStyle.text, fontSize = 11.sp, lineHeight = 14.sp),
            cursorBrush = SolidColor(CubeStyle.accent),
            modifier = modifier
                .clip(RoundedCornerShape(8.dp))
                .background(CubeStyle.inputBg, RoundedCornerShape(8.dp))
                .border(1.dp, CubeStyle.inputBorder, RoundedCornerShape(8.dp))
        ) { field ->
            Box(Modifier.fillMaxSize().padding(10.dp), contentAlignment = Alignment.TopStart) {
                // The hint is drawn only while value is empty and comes before field(), so the
                // cursor sits on top of it in the Box.
                if (value.isEmpty()) {
                    Text(
                        "Расскажите игрокам о гиме: стиль, правила, пожелания",
                        color = CubeStyle.muted,
                        fontSize = 11.sp,
                        maxLines = 2
                    )
                }
                field()
            }
        }
    }

    @Composable
    private fun HomeTab(data: JsonObject, color: Color) {
        // The remember key is the incoming description, so a new server value replaces the local
        // text. Otherwise edits survive recomposition.
        val leader = flag(data, "isLeader") || flag(data, "isDeputy"); val desc = remember(str(data,"desc")) { mutableStateOf(str(data,"desc")) }
        Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
            Column(Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.Start) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    Fact("Побед гима", "${int_(data,"wins")}", GymGreen, Modifier.weight(1f))
                    Fact("Поражений гима", "${int_(data,"losses")}", GymRed, Modifier.weight(1f))
                    // A negative winRate means there is no rate yet and shows a dash. For example,
                    // -1 shows "—" and 57 shows "57%".
                    Fact("Винрейт", if (int_(data,"winRate") < 0) "—" else "${int_(data,"winRate")}%", GymGold, Modifier.weight(1f))
                    // Strikes are shown out of a fixed 3, and the value turns gold once at least
                    // one is recorded.
                    Fact("Страйки", "${int_(data,"strikes")}/3", if (int_(data,"strikes") > 0) GymGold else CubeStyle.muted, Modifier.weight(1f))
                    Fact("Награды", "${int_(data,"winRewards")}/${int_(data,"lossRewards")}", GymBlue, Modifier.weight(1f))
                }
                // The counter reads the edited state, not the data, so typing 12 characters shows
                // "12/240".
                val descTitle = "Описание для игроков · ${desc.value.length}/240"
                // The same state object goes to the content, which ties edits to this title.
                Card(descTitle, Modifier.fillMaxWidth().height(176.dp)) { homeTabDescCard(desc, leader, data, color) }
                Card("Перерыв после поражения игрока", Modifier.fillMaxWidth().height(108.dp)) { homeTabCooldownCard(data, color, leader) }
                Card("Награды гима", Modifier.fillMaxWidth().height(150.dp)) { rewardsCard(data) }
                // This weighted spacer takes the leftover height and keeps the fixed-height cards
                // at the top.
                Spacer(Modifier.weight(1f))
            }
            Column(Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.Start) {
                PointCard("Точка гима", "Сюда телепортируются игроки", str(data,"warp"), "gym.m.warp", leader, color)
                PointCard("Арена боя", "Отсюда начинаются бои", str(data,"arena"), "gym.m.arena", leader, color)
                Card("Режим боя", Modifier.fillMaxWidth().height(108.dp)) { homeTabBattleInfo(leader, data, color) }
                // A blank server field marks the card with a gold accent. Otherwise no accent is
                // passed.
                Card("Сервер гима", Modifier.fillMaxWidth().height(108.dp), accent = if (str(data,"server").isBlank()) GymGold else null) { homeTabServerPicker(data, leader) }
                // This notice appears only for players who are neither leader nor deputy.
                if (!leader) Text("Менять настройки могут лидер и заместитель. Вы можете управлять боем.", color = CubeStyle.muted, fontSize = 11.sp, lineHeight = 15.sp)
                Spacer(Modifier.weight(1f))
            }
        }
    }

    /**
     * Save is enabled only when the trimmed draft differs from the stored desc, so an edit that
     * only adds a trailing space leaves it disabled.
     */
    @Composable
    private fun ColumnScope.homeTabDescCard(desc: MutableState<String>, leader: Boolean, data: JsonObject, color: Color) {
        // Typing updates only the caller-owned desc state, and nothing is sent until the button is
        // pressed.
        DescField(value = desc.value, onChange = { desc.value = it }, modifier = Modifier.fillMaxWidth().height(78.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // Hint: this is what players see; empty --> default description.
            Text("Его видят игроки на карточке гима. Пустое поле вернёт стандартное описание.",
                color = CubeStyle.muted, fontSize = 10.sp, lineHeight = 13.sp, maxLines = 2,
                modifier = Modifier.weight(1f))
            // Only save when leader, and only if changed.
            SButton("Сохранить", modifier = Modifier.width(150.dp), icon = "check",
                enabled = leader && desc.value.trim() != str(data, "desc"), height = 34.dp, color = color,
                onClick = {
                    GymClient.send("gym.m.desc") {
                        // Empty string --> default description
                        addProperty("description", desc.value)
                    }
                })
        }
    }

    @Composable
    private fun ColumnScope.homeTabCooldownCard(data: JsonObject, color: Color, leader: Boolean) {
        // Each Cooldowns entry becomes an option keyed by its decimal string: an entry 24 gives
        // key "24" and label "24 ч". On select, the key is parsed back to Int, and nothing is sent
        // for a non-leader or a non-numeric key. The highlight follows data, not the click.
        Segmented(options = Cooldowns.map { Triple(it.toString(), "${it} ч", 0) }, selected = int_(data, "cooldownHours").toString(),
            accent = color, modifier = Modifier.fillMaxWidth(), onSelect = { onChange ->
                val v = onChange.toIntOrNull()
                if (leader && v != null)
                    GymClient.send("gym.configure") { addProperty("cooldownHours", v) }
            })
        Text("Сколько игрок не сможет вызвать гим повторно после проигрыша.",
            color = CubeStyle.muted, fontSize = 10.sp)
    }

    companion object {

        /** Home tab card with the win and loss rewards side by side. */
        @Composable
        private fun ColumnScope.rewardsCard(data: JsonObject) {
            // If "rewards" is missing or not a JSON object, an empty object is used, so both
            // columns are still built.
            val rewards = (data["rewards"] as? JsonObject) ?: JsonObject()
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                // List order puts win on the left and loss on the right, and each key also forms
                // the item id, such as "mrw-loss".
                listOf("win" to "За победу", "loss" to "За поражение").forEach { (key, cap) ->
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
                        Text(cap, color = CubeStyle.muted, fontSize = 10.sp)
                        GymRewardItems(rows(rewards, key), "mrw-$key", "mbody", Modifier.fillMaxWidth(), 1, 3)
                    }
                }
            }
            Text("Награды настраивают администраторы.", color = CubeStyle.muted, fontSize = 9.sp)
        }

        /** Сменить сервер зала — только для лидера и только если сервер новый. */
        private fun changeServer(leader: Boolean, st: JsonObject, server: String) {
            if (leader && server != str(st, "server")) {
                // The message carries only the new server name under the "server" property.
                GymClient.send("gym.m.server") { addProperty("server", server) }
            }
        }
    }

    // ── Вкладка «Дом» ───────────────────────────────────

    @Composable
    private fun ColumnScope.homeTabBattleInfo(leader: Boolean, data: JsonObject, color: Color) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    if (flag(data, "doubles")) "Двойная битва" else "Обычная битва",
                    color = color,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
                Text("Для всех новых вызовов", color = CubeStyle.muted, fontSize = 10.sp)
            }
            // Disabled for non-leaders. A click only sends the mode command and changes nothing
            // locally, so the label follows whatever data is passed in next.
            SButton("Переключить", Modifier.width(170.dp), "refresh", false, enabled = leader, height = 34.dp) {
                GymClient.send("gym.m.mode")
            }
        }
    }

    @Composable
    private fun ColumnScope.homeTabServerPicker(data: JsonObject, leader: Boolean) {
        val server = str(data, "server")
        // Each entry holds an id, a label and a third value, which is zero for both. The ids use
        // the same strings that the server field is compared against.
        val servers = listOf(
            Triple("ruby", "Рубин", 0),
            Triple("sapphire", "Сапфир", 0)
        )
        // The accent is red only for "ruby". Sapphire and a blank server both get blue.
        Segmented(servers, server, if (server == "ruby") GymRed else GymBlue, Modifier.fillMaxWidth()) {
            changeServer(leader, data, it)
        }
        // A blank server shows the warning text. Either hint is cut to a single line.
        Text(
            if (server.isBlank()) "Не выбран: игроки не знают, где вас искать."
            else "Игроки видят это в списке гимов под названием.",
            color = CubeStyle.muted,
            fontSize = 10.sp,
            maxLines = 1
        )
    }

    // Fixed-height card; accented in gold while no value is present.
    @Composable
    private fun PointCard(title: String, hint: String, value: String, action: String, leader: Boolean, color: Color) {
        val modifier = Modifier.fillMaxWidth().height(108.dp)
        // A whitespace-only value also counts as blank and gets GymGold, while any other value
        // passes null as the accent.
        Card(title, modifier, if (value.isBlank()) GymGold else null) {
            PointCardContent(leader, color, action, value, hint)
        }
    }

    // Card body of a point: current value with hint, and a button that sets the point at the player's position.
    @Composable
    private fun ColumnScope.PointCardContent(
        leader: Boolean,
        color: Color,
        action: String,
        value: String,
        hint: String
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // weight(1f) lets the text column fill whatever width the fixed 130dp button leaves in
            // the row.
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A blank value shows a placeholder in GymGold instead of the normal text colour,
                // so an unset point stands out.
                Text(
                    value.ifBlank { "Не установлена" },
                    color = if (value.isBlank()) GymGold else CubeStyle.text,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1
                )
                Text(
                    hint,
                    color = CubeStyle.muted,
                    fontSize = 10.sp,
                    maxLines = 1
                )
            }
            // The button is only enabled when leader is true, and a click sends the action string
            // exactly as given.
            SButton(
                "Здесь",
                modifier = Modifier.width(130.dp),
                icon = "map-pin",
                enabled = leader,
                height = 34.dp,
                color = color
            ) { GymClient.send(action) }
        }
        Text(
            "Встаньте на нужное место и нажмите кнопку.",
            color = CubeStyle.muted,
            fontSize = 10.sp
        )
    }

    private fun LazyListScope.rosterItems(people: List<JsonObject>, leader: Boolean) {
        // Rows are keyed by each person's id, so a row's state follows that person when the list
        // reorders; Compose requires these keys to be unique within the list.
        items(people.size, key = { rosterId(people[it]) }) { index -> RosterRow(people[index], leader) }
    }

    /**
     * The key is the "id" field, read through str.
     */
    private fun rosterId(it: JsonObject): Any = str(it, "id")

    /** Roster tab: the current team on the left, online candidates to add on the right. */
    @Composable
    private fun RosterTab(data: JsonObject, color: Color) {
        // True if either the isLeader or the isDeputy flag is set.
        val leader = flag(data, "isLeader") || flag(data, "isDeputy")
        val people = rows(data, "roster")
        val candidates = rows(data, "candidates")
        val deputies = int_(data, "deputies")
        val members = int_(data, "membersCount")
        // Both columns have weight 1f, so each gets half the width left after the 14 dp gap.
        Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            Column(Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The roster size is shown against a fixed cap of 4, so three rows read "3/4". The
                // count is not clamped.
                Text("В составе · ${people.size}/4", color = CubeStyle.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                LazyColumn(Modifier.weight(1f).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    rosterItems(people, leader)
                }
            }
            Column(Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("Добавить из игроков в сети", color = CubeStyle.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                // The deputy limit of 1 and the member limit of 2 are fixed in this text.
                Text(
                    "Заместители: $deputies/1 · участники: $members/2",
                    color = CubeStyle.muted, fontSize = 11.sp,
                )
                // The empty-state line sits above the list rather than replacing it.
                if (candidates.isEmpty()) {
                    Text(
                        "Сейчас в сети нет свободных игроков.",
                        color = CubeStyle.muted, fontSize = 11.sp,
                    )
                }
                LazyColumn(Modifier.weight(1f).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    rosterLazyContent(candidates, leader, deputies, members, color)
                }
            }
        }
    }

    private fun LazyListScope.rosterLazyContent(
        candidates: List<JsonObject>,
        leader: Boolean,
        deputies: Int,
        members: Int,
        color: Color,
    ) {
        // rosterKey gives each row a stable key, so row state follows the same candidate when the
        // list changes; Compose rejects two items with the same key.
        items(candidates, key = { rosterId(it) }) { c ->
            RosterItem(c, leader, deputies, members, color)
        }
    }

    private fun onRuleKindSelected(kind: String) {
        // fillRuleRequest reads this value, so a kind must be selected before a request is filled.
        ruleKind = kind
    }

    private fun setRuleValue(value: MutableState<String>, it: String) {
        value.value = it
    }

    // Fills the request that adds a rule: the selected kind and the trimmed value
    private fun JsonObject.fillRuleRequest(value: MutableState<String>) {
        addProperty("kind", ruleKind)
        addProperty("value", value.value.trim())
    }

    /**
     * The rule's "id" string is its row key, so ids must be unique within one list.
     */
    private fun ruleKey(it: JsonObject): Any = str(it, "id")

    private fun LazyListScope.rulesLazyContent(rules: List<JsonObject>, leader: Boolean) {
        items(rules, key = { ruleKey(it) }) { r ->
            RuleRow(r, leader)
        }
    }

    @Composable
    private fun ColumnScope.teamTabContent(leader: Boolean) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text all the width left over beside the fixed 190 dp button.
            Text(
                "Это покемоны из старой или сброшенной версии команды.",
                Modifier.weight(1f), color = CubeStyle.muted, fontSize = 11.sp
            )
            // Enabled only for leaders; a click sends the recover command with no payload.
            SButton(
                "Вернуть себе", Modifier.width(190.dp),
                "check",
                enabled = leader, height = 34.dp,
                accent = GymGold
            ) { GymClient.send("gym.m.team.recover") }
        }
    }

    // ===================================================================
    //  Табы
    // ===================================================================

    @Composable
    private fun RulesTab(data: JsonObject) {
        // Either flag is enough to edit. This value gates the ban button and is passed to every
        // RuleRow.
        val leader = flag(data, "isLeader") || flag(data, "isDeputy")
        // The input text is reset whenever the selected rule kind changes.
        val textState = remember(ruleKind) { mutableStateOf("") }
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Each option is a triple of key, label and count, and the counts for all kinds are
            // recomputed on every composition.
            Segmented(
                options = RuleKinds.map { (k, label) ->
                    Triple(k, label, data.ruleRows(k).size)
                },
                selected = ruleKind,
                accent = GymRed,
                modifier = Modifier.fillMaxWidth(),
                onSelect = { ruleKind = it },
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // When a kind has no hint the field shows an empty one. Input is capped at 64
                // characters.
                FlanField(
                    value = textState.value,
                    onValueChange = { textState.value = it },
                    hint = RuleHints[ruleKind] ?: "",
                    modifier = Modifier.weight(1f),
                    maxLength = 64,
                )
                // Stays disabled for whitespace-only text such as three spaces, and for anyone who
                // is neither leader nor deputy.
                SButton(
                    "Запретить", Modifier.width(170.dp), "x",
                    danger = true,
                    enabled = leader && textState.value.isNotBlank(),
                    height = 38.dp,
                ) {
                    // The value is sent untrimmed. Sending comes before clearing the field, so it
                    // carries what was typed.
                    GymClient.send("gym.m.rule.add") {
                        addProperty("kind", ruleKind)
                        addProperty("value", textState.value)
                    }
                    textState.value = ""
                }
            }
            // Only the selected kind's rows are listed, although the selector counts every kind.
            val rules = data.ruleRows(ruleKind)
            if (rules.isEmpty()) {
                Column(
                    Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    CubeIcon("check", GymGreen, 46.dp)
                    Spacer(Modifier.height(10.dp))
                    Text("В этой категории запретов нет", color = CubeStyle.Text, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                }
            } else {
                // weight(1f) gives the list whatever height is left below the selector and the
                // input row.
                LazyColumn(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    items(rules) { rule -> RuleRow(rule, leader) }
                }
            }
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  TeamTab
    // ════════════════════════════════════════════════════════════════════════
    @Composable
    private fun TeamTab(data: JsonObject, color: Color) {
        // With no "team" object, the tab renders nothing.
        val team     = data.get("team") as? JsonObject ?: return
        // Deputies get the same leader rights. The recovery, confirmed and unsent cards receive
        // this flag, but the pending card does not.
        val isLeader = flag(data, "isLeader") || flag(data, "isDeputy")
        val tState   = str(team, "state")
        val recover  = int_(team, "recoverable")

        Column(
            modifier             = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
            verticalArrangement  = Arrangement.spacedBy(14.dp),
            horizontalAlignment  = Alignment.Start,
        ) {
            // Only a positive count shows the recovery card. A count of 2 puts 2 in the title; a
            // count of 0 hides the card.
            if (recover > 0) {
                Card("Покемоны ждут возврата из депозита · $recover",
                    Modifier.fillMaxWidth().height(110.dp), GymGold) { teamTabContent(isLeader) }
            }
            // Any state other than "confirmed" or "pending", such as an unknown one, falls through
            // to the shorter 190dp unsent card.
            when (tState) {
                "confirmed" -> Card("Активная команда · одобрена",
                    Modifier.fillMaxWidth().height(470.dp), GymGreen) { ConfirmedTeamSection(team, color, isLeader) }
                "pending"   -> Card("Команда на проверке",
                    Modifier.fillMaxWidth().height(470.dp), GymGold)  { PendingTeamSection(team, color) }
                // No accent: the card falls back to its default
                else        -> Card("Команда не отправлена",
                    Modifier.fillMaxWidth().height(190.dp))           { SubmitTeamSection(team, isLeader, color) }
            }
        }
    }

    @Composable
    private fun ColumnScope.ConfirmedTeamSection(team: JsonObject, color: Color, leader: Boolean) {
        // weight(1f) lets the list take the column's leftover height, keeping the reset button
        // below it.
        GymMons(rows(team,"confirmed"), "mon-c", "mbody", color, Modifier.weight(1f).fillMaxWidth())
        // Shown only when leader is true, and the reset command is sent only from the hold
        // callback.
        if (leader) StaffHoldButton("Сбросить команду", CubeStyle.danger, Modifier.width(260.dp), size = 42.dp, what = "гим будет закрыт") {
            GymClient.send("gym.m.team.reset")
        }
    }

    @Composable
    private fun ColumnScope.PendingTeamSection(team: JsonObject, color: Color) {
        GymMons(rows(team,"pending"), "mon-p", "mbody", color, Modifier.weight(1f).fillMaxWidth())
        Text(
            "Покемоны в депозите до решения администрации. Вы получите уведомление.",
            color = CubeStyle.muted,
            fontSize = 11.sp
        )
    }

    @Composable
    private fun ColumnScope.SubmitTeamSection(team: JsonObject, leader: Boolean, color: Color) {
        Text(
            "На проверку уйдёт вся ваша текущая команда Cobblemon (сейчас покемонов: ${int_(team,"party")}). " +
                "Они временно окажутся в депозите.",
            color = CubeStyle.muted, fontSize = 11.sp, lineHeight = 15.sp
        )
        // The weighted spacer pushes the submit button to the column's bottom.
        Spacer(Modifier.weight(1f))
        // Disabled for non-leaders and for a party count of zero or less.
        SButton(
            "Отправить текущую команду", Modifier.width(320.dp), "check", enabled = leader && int_(team,"party") > 0, height = 38.dp, accent = color
        ) { GymClient.send("gym.m.team.submit") }
    }

    /**
     * Mutates j in place and returns Unit. Gson's addProperty replaces any existing "session" or
     * "do" member.
     */
    private fun addSessionAction(j: JsonObject, session: String, action: String) = action.let {
        j.addProperty("session", session)
        j.addProperty("do", it)
    }

    @Composable
    private fun BattleTab(data: JsonObject, color: Color) {
        // The safe cast yields null when "battle" is missing, JSON null or not an object, so all
        // three cases fall into the placeholder below.
        val battle = data.get("battle") as? JsonObject
        if (battle == null) {
            // Нет активного боя.
            Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally) {
                CubeIcon("trophy", CubeStyle.muted, 46.dp)
                Spacer(Modifier.height(10.dp))
                Text("Сейчас боя нет", color = CubeStyle.text, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Text("Когда начнётся бой, управлять им можно будет здесь", color = CubeStyle.muted, fontSize = 11.sp)
            }
            // Returning early leaves battle known non-null for the rest of the method.
            return
        }

        // Only the exact string "RESOLVING" shows the outcome buttons; any other state shows the
        // waiting text instead.
        val resolving = battle.str("state") == "RESOLVING"
        // One flag both disables the three outcome buttons and hides the cancel button entirely.
        val can = battle.flag("canControl")
        // The same session value is sent with every action, so all four buttons act on this one
        // battle.
        val session = battle.str("session")

        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            // Стороны.
            ExpPanel(
                Modifier.fillMaxWidth().height(110.dp), accent = color, padding = 14.dp
            ) {
                Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically) {
                    // The side fields must be JSON objects or absent, since asJsonObject is
                    // applied to whatever element is present.
                    SideCard(battle["challenger"]?.asJsonObject, "ЧЕЛЛЕНДЖЕР", GymGold, Modifier.weight(1f, false).fillMaxSize())
                    Spacer(Modifier.width(2.dp))
                    // With weights 1, 0.14 and 1, the VS box gets 0.14 / 2.14, about 6.5%, of the
                    // row width left after the 2dp spacer.
                    Box(Modifier.weight(0.14f, false).fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text("VS", color = CubeStyle.muted2, fontSize = 15.sp,
                            fontWeight = FontWeight.Black, letterSpacing = 1.sp)
                    }
                    SideCard(battle["defender"]?.asJsonObject, "ДЕФЕНДЕР", Color(0xFF55A0FF), Modifier.weight(1f, false).fillMaxSize())
                }
            }

            // Состояние.
            if (resolving) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top) {
                    SButton("Победа игроку", Modifier.weight(1f), "check", enabled = can, height = 54.dp, tint = GymGreen) {
                        act(session, "win")
                    }
                    SButton("Гим защищён", Modifier.weight(1f), "x", false, danger = true, enabled = can, height = 54.dp) {
                        act(session, "lose")
                    }
                    SButton("Не засчитывать", Modifier.weight(1f), "refresh", false, enabled = can, height = 54.dp) {
                        act(session, "restart")
                    }
                }
                Text("«Не засчитывать» не выдаёт перерыв: игрок сможет вызвать гим заново.",
                    color = CubeStyle.muted, fontSize = 11.sp)
            } else {
                Text("Пока бой Cobblemon не закончится, исход выбрать нельзя.",
                    color = CubeStyle.muted, fontSize = 11.sp)
            }

            // This weighted spacer takes the free height of the full-size column, pushing the
            // cancel button to the bottom.
            Spacer(Modifier.weight(1f))
            if (can) {
                StaffHoldButton(
                    "Отменить зависший бой", CubeStyle.danger,
                    Modifier.width(320.dp), height = 44.dp, hint = "только если всё зависло"
                ) { act(session, "cancel") }
            }
        }
    }

    // ─── Статистика ──────────────────────────────────────────────
    @Composable
    private fun StatsTab(data: JsonObject) {
        val rows = rows(data, "results")
        // An empty "results" list shows a Loading message and returns early, so no LazyColumn is
        // composed.
        if (rows.isEmpty()) { Loading("Боёв в вашем гиме пока не было"); return }
        LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The LazyColumn's own scope is passed so that statsRowsContent can add its items to
            // this list.
            statsRowsContent(rows, this)
        }
    }

    private fun onNavigate(target: String) = go(target)

    // Picks the content for the currently selected tab; unknown tabs fall back to home.
    @Composable
    private fun BoxScope.TabContent(data: JsonObject, color: Color) {
        when (tab) {
            "roster" -> RosterTab(data, color)
            "battle" -> BattleTab(data, color)
            "rules" -> RulesTab(data)
            "team" -> TeamTab(data, color)
            "stats" -> StatsTab(data)
            else -> HomeTab(data, color)
        }
    }

    @Composable
    private fun BoxScope.ErrorPanel(error: JsonObject) {
        Column(
            Modifier.padding(26.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(str(error, "title"), color = GymRed, fontSize = 15.sp,
                fontWeight = FontWeight.Bold)
            // Each entry of "lines" becomes its own bullet row, in list order.
            for (line in error.strings("lines")) {
                Text("• $line", color = CubeStyle.text, fontSize = 11.sp)
            }
            SButton("Понятно", Modifier.fillMaxWidth(), height = 44.dp, color = GymRed) {
                // The button clears the error; Escape does too (onEscape).
                GymClient.error = null
            }
        }
    }


    /** Roster list item: maps the member's role to a label and colour and shows it in a panel. */
    @Composable
    private fun RosterRow(p: JsonObject, leader: Boolean) {
        // Any role value other than LEADER or DEPUTY gets the member label with the muted colour.
        val role = when (str(p, "role")) {
            "LEADER" -> "Лидер" to GymGold
            "DEPUTY" -> "Заместитель" to GymBlue
            else -> "Участник" to CubeStyle.muted
        }
        ExpPanel(Modifier.fillMaxWidth().height(66.dp), padding = 12.dp) { RosterPerson(p, role, leader) }
    }

    /** Card row for a roster candidate: head, name and the deputy / member assignment buttons. */
    @Composable
    private fun RosterItem(person: JsonObject, leader: Boolean, deputies: Int, members: Int, color: Color) {
        ExpPanel(Modifier.fillMaxWidth().height(58.dp), padding = 0.dp) {
            Row(
                Modifier.fillMaxSize().padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                net.valdator.hud.client.ui.PlayerHead(str(person, "name"), 34.dp)
                // weight(1f) gives the name whatever width is left between the head and the two
                // fixed-width buttons. A long name is cut with an ellipsis on a single line.
                Text(
                    str(person, "name"),
                    Modifier.weight(1f),
                    color = CubeStyle.text,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // The deputy button is enabled only for a leader while no deputy exists. A count of 0
                // enables it and 1 disables it.
                SButton(
                    "Замест.", Modifier.width(110.dp), primary = false, enabled = leader && deputies < 1, height = 36.dp,
                    accent = GymBlue, onClick = remember(person) { AssignDeputyAction(person) },
                )
                // The member button allows at most two members: counts 0 and 1 enable it, and 2
                // disables it. Clicking sends the assign payload built from this person.
                SButton(
                    "Участник",
                    Modifier.width(116.dp),
                    enabled = leader && members < 2,
                    height = 36.dp,
                    accent = color,
                    onClick = remember(person) { { GymClient.send("gym.m.assign", AssignMemberRequestBody(person)) } },
                )
            }
        }
    }

    /** One ban of the rules tab: its value and who added it. */
    @Composable
    private fun RuleRow(rule: JsonObject, leader: Boolean) {
        ExpPanel(Modifier.fillMaxWidth().height(48.dp), padding = 12.dp) {
            Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically) {
                Text(str(rule, "value"), Modifier.weight(1f), color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(str(rule, "by"), color = CubeStyle.muted, fontSize = 10.sp, maxLines = 1)
            }
        }
    }

    /** One side of the running battle: the player's head, the side's label and the name. */
    @Composable
    private fun SideCard(side: JsonObject?, label: String, color: Color, modifier: Modifier) {
        val name = side?.let { str(it, "name") } ?: ""
        Row(modifier, horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            PlayerHead(name, 46.dp)
            Column(Modifier.weight(1f)) {
                Text(label, color = color, fontSize = 10.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                Text(name.ifBlank { "—" }, color = CubeStyle.text, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }

    /** Sends the leader's decision on the running battle. */
    private fun act(session: String, action: String) = GymClient.send("gym.m.battle") { addSessionAction(this, session, action) }

    // Renders one gym battle record as a row of the stats list.
    @Composable
    private fun StatsRow(row: JsonObject) {
        val defended = flag(row, "defenderWon")
        // This one colour drives the whole row: the fill at 10% alpha, the border at 40%, and full
        // strength for the side bar and headline.
        val tone = if (defended) GymGreen else GymRed
        Row(
            Modifier.fillMaxWidth().height(60.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(tone.copy(alpha = 0.1f))
                .border(1.dp, tone.copy(alpha = 0.4f), RoundedCornerShape(12.dp))
                .padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The fixed 8 by 36 dp bar in full tone marks the outcome at the row's leading edge.
            Box(
                Modifier.size(8.dp, 36.dp)
                    .background(tone, RoundedCornerShape(4.dp))
            )
            Spacer(Modifier.width(14.dp))
            // The challenger value feeds both the head and the subtitle below.
            PlayerHead(str(row, "challenger"), size = 34.dp)
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives this column the width left between the head and the date. A long
            // subtitle therefore ellipsizes instead of pushing the date off the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    if (defended) "Гим защищён" else "Гим проигран",
                    color = tone,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1
                )
                Text(
                    "${str(row, "challenger")} против ${str(row, "defender")}",
                    color = CubeStyle.muted,
                    fontSize = 11.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // The date has no overflow rule and relies on the weighted column leaving it room.
            Text(fmtDate(row.long("at")), color = CubeStyle.muted, fontSize = 10.sp, maxLines = 1)
        }
    }

    private fun statsRowsContent(rows: List<JsonObject>, list: LazyListScope) = list.items(rows) { StatsRow(it) }

}
