/*
 * Wraps MenuGuideContent as a screen, with no open, close or Escape handling of its own.
 * MenuGuideContent lists the server's commands (MenuGuideCommands) by category; the chosen one is
 * shown in full on the right, where it can be run (sent as a chat command) when it has a run
 * string, or copied to the clipboard. menuGuideContentSay shows the outcome as a toast.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.minecraft.class_310
import net.valdator.hud.client.expedition.AmbientParticles
import net.valdator.hud.client.expedition.ExpButton
import net.valdator.hud.client.expedition.ExpCard
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.UiSounds
import net.valdator.hud.client.ui.CubeButton
import net.valdator.hud.client.ui.CubeFonts
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType

class MenuGuideScreen : PlusScreenBase() { @Composable override fun content() { MenuGuideContent() } }

private val GuideAccent = Color(0xFF7CC4FF)

/** Category titles; MenuCommand.category is an index into this list. */
private val MenuGuideCategories = listOf("Перемещение", "Игры и события", "Полезное")

/** The commands the guide lists: the ones the mod itself points players to. */
private val MenuGuideCommands = listOf(
    MenuCommand(0, "home", "/spawn", "Спавн", "Телепорт на спавн сервера", listOf("Переносит на точку спавна мира."), run = "spawn"),
    MenuCommand(0, "home", "/home", "Дом", "Телепорт домой", listOf("Переносит в точку, сохранённую командой /sethome."), run = "home"),
    MenuCommand(0, "map", "/sethome", "Поставить дом", "Запомнить это место как дом", listOf("Новый дом заменяет старый."), run = "sethome"),
    MenuCommand(0, "refresh", "/back", "Назад", "Вернуться на прошлое место", listOf("Возвращает туда, где вы были до телепорта или смерти."), run = "back"),
    MenuCommand(0, "map", "/warps", "Варпы", "Все точки сервера", listOf("Показывает список варпов, на которые можно перенестись."), run = "warps"),
    MenuCommand(0, "users", "/tpa <ник>", "Запрос на телепорт", "Попроситься к игроку",
        listOf("Игрок получит запрос и сможет принять его или отклонить."), tip = "Позвать игрока к себе: /tpahere <ник>"),
    MenuCommand(0, "check", "/tpaccept", "Принять телепорт", "Принять входящий запрос", listOf("Принимает последний запрос на телепортацию."), run = "tpaccept"),
    MenuCommand(0, "x", "/tpdeny", "Отклонить телепорт", "Отклонить входящий запрос", listOf("Отклоняет последний запрос на телепортацию."), run = "tpdeny"),
    MenuCommand(1, "trophy", "/hunts", "Охоты", "Сдавайте покемонов за очки", listOf("Ловите нужных покемонов и сдавайте их в охотах."), run = "hunts"),
    MenuCommand(1, "sparkles", "/bingo", "Бинго", "Карточка бинго", listOf("Закрывайте клетки пойманными покемонами и собирайте линии."), run = "bingo"),
    MenuCommand(1, "swords", "/battleroyale", "Королевская битва", "Бой до последнего выжившего",
        listOf("Регистрация, правила и проверка команды."), tip = "Правила: /br rules", run = "battleroyale"),
    MenuCommand(1, "users", "/spy", "Кто шпион", "Мини-игра для компании", listOf("Найдите шпиона среди игроков."), tip = "Присоединиться: /spy join", run = "spy"),
    MenuCommand(1, "help", "/cube guesstheme", "Угадай тему", "Игра на угадывание", listOf("Начинает игру «угадай тему»."), run = "cube guesstheme"),
    MenuCommand(1, "trophy", "/turik", "Турнир", "Заявка на турнир", listOf("Открывает регистрацию на ближайший турнир."), run = "turik"),
    MenuCommand(2, "message", "/mail read", "Почта", "Прочитать письма", listOf("Показывает письма, пришедшие вам на сервере."), run = "mail read"),
)

/** Shows one guide toast: the counter gives each message a fresh id, so the host shows it again. */
internal fun menuGuideContentSay(counterDelegate: MutableState<Int>, toastDelegate: MutableState<PlusToast?>, ok: Boolean, msg: String) {
    counterDelegate.value = counterDelegate.value + 1
    toastDelegate.value = PlusToast(counterDelegate.value, ok, msg)
}

@Composable
fun MenuGuideContent() {
    val counter = remember { mutableStateOf(0) }
    val toast = remember { mutableStateOf<PlusToast?>(null) }
    val say = remember { MenuGuideSayReference(counter, toast) }
    // -1 shows every category.
    val category = remember { mutableStateOf(-1) }
    val selected = remember { mutableStateOf(MenuGuideCommands.first()) }
    val shown = MenuGuideCommands.filter { category.value < 0 || it.category == category.value }
    MaterialTheme(typography = Typography(defaultFontFamily = CubeFonts.minecraft)) {
        Box(
            Modifier.fillMaxSize()
                .background(Brush.verticalGradient(listOf(Color(0xCC05070B), Color(0xB0090D12), Color(0xCC05070B))))
        ) {
            AmbientParticles(GuideAccent, 24)
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(Modifier.width(980.dp).height(644.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Row(Modifier.fillMaxWidth().height(48.dp), verticalAlignment = Alignment.CenterVertically) {
                        CubeIcon("terminal", GuideAccent, 30.dp)
                        Spacer(Modifier.width(10.dp))
                        Column(Modifier.weight(1f)) {
                            Text("КОМАНДЫ СЕРВЕРА", color = CubeStyle.text, fontSize = 17.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                            Text("Выберите команду, чтобы узнать о ней больше", color = CubeStyle.muted, fontSize = CubeType.caption, maxLines = 1)
                        }
                        CubeButton("Закрыть", icon = "close", onClick = {
                            UiSounds.play(UiSounds.Kind.CLICK)
                            class_310.method_1551().method_1507(null)
                        })
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        PlusTab("Все", "bulletlist", category.value < 0, GuideAccent) { category.value = -1 }
                        MenuGuideCategories.forEachIndexed { i, title ->
                            PlusTab(title, "circle", category.value == i, GuideAccent, width = 160) { category.value = i }
                        }
                    }
                    Row(Modifier.weight(1f).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        LazyColumn(Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            items(shown, key = { it.command }) { c ->
                                ExpCard(Modifier.fillMaxWidth().height(52.dp), GuideAccent, true, cornerRadius = 10.dp, onClick = {
                                    UiSounds.play(UiSounds.Kind.CLICK)
                                    selected.value = c
                                }) {
                                    Row(Modifier.fillMaxSize().padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                                        CubeIcon(c.icon, if (c === selected.value) GuideAccent else CubeStyle.muted, 20.dp)
                                        Spacer(Modifier.width(10.dp))
                                        Column(Modifier.weight(1f)) {
                                            Text(c.title, color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                                            Text(c.short, color = CubeStyle.muted, fontSize = CubeType.caption, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                        }
                                        Text(c.command, color = GuideAccent, fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                                    }
                                }
                            }
                        }
                        CommandDetails(selected.value, say, Modifier.width(380.dp).fillMaxHeight())
                    }
                }
            }
            PlusToastHost(toast.value)
        }
    }
}

@Composable
private fun CommandDetails(c: MenuCommand, say: (Boolean, String) -> Unit, modifier: Modifier) {
    ExpPanel(modifier, GuideAccent, padding = 16.dp) {
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                CubeIcon(c.icon, GuideAccent, 28.dp)
                Spacer(Modifier.width(10.dp))
                Column {
                    Text(c.title, color = CubeStyle.text, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                    Text(MenuGuideCategories.getOrElse(c.category) { "" }, color = CubeStyle.muted, fontSize = CubeType.caption)
                }
            }
            Text(c.command, color = GuideAccent, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            for (line in c.details) Text(line, color = CubeStyle.text, fontSize = 11.sp)
            c.tip?.let { Text("Совет: $it", color = CubeStyle.gold, fontSize = 10.sp) }
            Spacer(Modifier.weight(1f))
            val run = c.run
            if (run != null) {
                ExpButton("Выполнить", Modifier.fillMaxWidth(), "zap", height = 40.dp, accent = GuideAccent, onClick = {
                    // Without a connection there is nobody to send the command to.
                    val handler = class_310.method_1551().method_1562()
                    if (handler == null) say(false, "Нет подключения к серверу")
                    else {
                        handler.method_45730(run)
                        say(true, "Отправлено: /$run")
                    }
                })
            }
            ExpButton("Скопировать", Modifier.fillMaxWidth(), "edit", height = 36.dp, accent = CubeStyle.muted, onClick = {
                class_310.method_1551().field_1774.method_1455(c.command)
                say(true, "Команда скопирована: ${c.command}")
            })
        }
    }
}
