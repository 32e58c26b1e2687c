/*
 * The Pokémon lab screen. LabScreen requests the lab state when opened and again every five
 * seconds while composed, and keeps the modal flag matched to whether a result is shown.
 * LabContent remembers three state holders (selected lab id, catalyst flag, booster count) and
 * passes them to LabScreenContent inside a theme with the Minecraft font. That draws a dark
 * gradient backdrop with ambient particles, a centred 980×644 dp panel with a title row, lab tabs
 * and a close button, then the chosen lab's body, a result overlay and a toast host. LabBody lays
 * out three columns (sample, catalyst and boosters on the left, the animated machine in the
 * middle, outcome and odds on the right) above a centred start button that sends lab.start with
 * the lab id, the catalyst flag and the booster count. labRequest wraps an action name and any
 * extra fields in a JSON object for PlusUiRouter.send.
 */
@file:JvmName("LabScreenKt")

package net.valdator.hud.client.plus

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.delay
import net.minecraft.class_310
import net.valdator.hud.client.expedition.AmbientParticles
import net.valdator.hud.client.expedition.ExpButton
import net.valdator.hud.client.expedition.ExpCard
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.LocalFrame
import net.valdator.hud.client.expedition.LocalSecond
import net.valdator.hud.client.expedition.NativeItem
import net.valdator.hud.client.expedition.NativePokemon
import net.valdator.hud.client.expedition.Pill
import net.valdator.hud.client.expedition.UiSounds
import net.valdator.hud.client.expedition.expPokemonName
import net.valdator.hud.client.hunts.Pedestal
import net.valdator.hud.client.hunts.RayBurst
import net.valdator.hud.client.ui.CubeButton
import net.valdator.hud.client.ui.CubeFonts
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType

class LabScreen : PlusScreenBase() {

    override fun onOpened() = labRequest("lab.open")

    override fun onEscape(): Boolean {
        // Escape first dismisses a shown result and consumes the key; it returns false only when
        // no result is shown.
        if (LabClientState.result != null) {
            LabClientState.result = null
            setModalOpen(false)
            return true
        }
        return false
    }

    @Composable
    override fun content() {
        // Resync cada 5s.
        LaunchedEffect(Unit) {
            while (true) {
                delay(5_000)
                labRequest("lab.open")
            }
        }
        setModalOpen(LabClientState.result != null)
        LabContent()
    }
}

/**
 * The idle accent: particles, machine frame and glow while no experiment runs, the sample panel
 * and the start button.
 */
private val LabAccent = Color(0xFF58E0FF)
/**
 * Used while an experiment is running (particles and machine frame) and for a chosen catalyst.
 */
private val LabViolet = Color(0xFFB57CFF)
/**
 * The success colour: the outcome panel, chosen boosters and successful results.
 */
private val LabGood = Color(0xFF6BEA8E)

// Sends a lab action to the plus router; "a" carries the action name, build adds extra fields.
private fun labRequest(action: String, build: (JsonObject) -> Unit = {}) {
    val o = JsonObject()
    o.addProperty("a", action)
    // build runs after "a" is set, so a build that writes "a" replaces the action name.
    build(o)
    PlusUiRouter.send(o)
}

@Composable
fun LabContent() {
    val selected = remember { mutableStateOf("") }
    val useCatalyst = remember { mutableStateOf(false) }
    val boosters = remember { mutableStateOf(0) }
    // The Minecraft font is the default family for every text style in the Lab.
    MaterialTheme(typography = Typography(defaultFontFamily = CubeFonts.minecraft)) {
        LabScreenContent(selected, useCatalyst, boosters)
    }
}

@Composable
private fun LabScreenContent(
    selected: MutableState<String>,
    useCatalyst: MutableState<Boolean>,
    boosters: MutableState<Int>,
) {
    val labs = LabClientState.labs
    // An unknown selected id falls back to the first lab, so with labs [a, b] and selected "x" the
    // screen shows a. lab is null only when labs is empty, which shows the loading text below.
    val lab = labs.firstOrNull { it.id == selected.value } ?: labs.firstOrNull()
    val result = LabClientState.result
    val anim = LabClientState.anim

    Box(
        Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(
                        Color(0xCC05070B),
                        Color(0xB0090D12),
                        Color(0xCC05070B),
                    )
                )
            )
    ) {
        // While anim is non-null the 34 particles turn violet, giving a visual cue that an
        // animation is running.
        AmbientParticles(if (anim != null) LabViolet else LabAccent, 34)

        // Floating centred panel: header (title + tabs + close) plus the lab body.
        Box(
            Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Column(
                Modifier
                    .width(980.dp)
                    .height(644.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.width(300.dp)) {
                        Text(
                            "ЛАБОРАТОРИЯ",
                            color = CubeStyle.text,
                            fontWeight = FontWeight.Bold,
                            fontSize = 17.sp,
                            maxLines = 1,
                        )
                        Text(
                            lab?.name ?: "Генетические опыты",
                            color = CubeStyle.muted,
                            fontSize = CubeType.caption,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }

                    // This spacer and the one after the tabs both have weight 1f, so they split
                    // the free width evenly and keep the tabs centred between the title and the
                    // close button.
                    Spacer(Modifier.weight(1f))

                    // Tabs appear only with more than one lab. At most four are shown, and each
                    // name is cut to 14 characters.
                    if (labs.size > 1) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // remember(anim, entry) rebuilds the click lambda only when anim or
                            // the entry changes. Because the lambda captures anim, it never acts
                            // on a stale value.
                            labs.take(4).forEach { entry ->
                                PlusTab(
                                    label = entry.name.take(14),
                                    icon = "potion",
                                    selected = entry.id == lab?.id,
                                    accent = LabAccent,
                                    width = 150,
                                    onClick = remember(anim, entry) {
                                        { labTabClick(anim, entry, selected, useCatalyst, boosters) }
                                    },
                                )
                            }
                        }
                    }

                    Spacer(Modifier.weight(1f))

                    // The button plays a click sound, then passes null to method_1507 on the
                    // object that class_310.method_1551() returns.
                    CubeButton(
                        label = "Закрыть",
                        icon = "close",
                        onClick = {
                            UiSounds.play(UiSounds.Kind.CLICK)
                            class_310.method_1551().method_1507(null)
                        }
                    )
                }

                Box(
                    Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.TopStart,
                ) {
                    if (lab == null) {
                        Box(
                            Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            Text("Загружаем лабораторию…", color = CubeStyle.muted, fontSize = 11.sp)
                        }
                    } else {
                        // key(lab.id) drops remembered state whenever the shown lab changes.
                        // started therefore restarts at false, and the fade-in plays again for
                        // each lab.
                        key(lab.id) {
                            val started = remember { mutableStateOf(false) }
                            // With the Unit key, the effect runs once per keyed instance. Setting
                            // true only after the next frame makes animateFloatAsState run from 0
                            // to 1 over 180 ms instead of starting fully visible.
                            LaunchedEffect(Unit) {
                                started.value = false
                                withFrameNanos { started.value = true }
                            }
                            val alpha by animateFloatAsState(
                                if (started.value) 1f else 0f,
                                tween(180)
                            )
                            Box(
                                Modifier
                                    .fillMaxSize()
                                    .graphicsLayer { this.alpha = alpha },
                                contentAlignment = Alignment.TopStart,
                            ) {
                                LabBody(
                                    lab = lab,
                                    anim = anim,
                                    catalyst = useCatalyst.value,
                                    boosters = boosters.value,
                                    setCatalyst = {
                                        useCatalyst.value = it
                                        if (!it) boosters.value = 0
                                    },
                                    setBoosters = { boosters.value = it },
                                )
                            }
                        }
                    }
                }
            }
        }

        // The overlay shows while result is non-null. Its dismiss callback clears
        // LabClientState.result, and the overlay disappears on the next recomposition.
        if (result != null) ResultOverlay(result) { LabClientState.result = null }

        PlusToastHost(LabClientState.toast)
    }
}

/**
 * A tab click shows another lab. While an experiment animation runs the tabs do nothing, so the
 * running lab stays on screen; otherwise the catalyst and booster choices of the old lab are
 * dropped with the switch.
 */
private fun labTabClick(
    anim: LabAnim?,
    entry: LabInfo,
    selected: MutableState<String>,
    useCatalyst: MutableState<Boolean>,
    boosters: MutableState<Int>,
) {
    if (anim != null) return
    UiSounds.play(UiSounds.Kind.CLICK)
    selected.value = entry.id
    useCatalyst.value = false
    boosters.value = 0
}

/**
 * The caller's JsonObject is changed in place under the keys lab, catalyst and boosters. Gson's
 * addProperty replaces any earlier value stored under the same key.
 */
private fun JsonObject.labBodyLabRequest(lab: LabInfo, catalyst: Boolean, boosters: Int) {
    addProperty("lab", lab.id)
    addProperty("catalyst", catalyst)
    addProperty("boosters", boosters)
}


/** Экран лаборатории: образцы и ускорители слева, машина в центре, исходы и шансы справа, внизу кнопка запуска. */
@Composable
private fun LabBody(
    lab: LabInfo,
    anim: LabAnim?,
    catalyst: Boolean,
    boosters: Int,
    setCatalyst: (Boolean) -> Unit,
    setBoosters: (Int) -> Unit,
) {
    val now = LocalSecond.current.value
    // Cooldown is measured from whichever is later, the shared ticking second or the system clock.
    val cooldown = lab.cooldownNow(maxOf(now, System.currentTimeMillis()))
    val chance = lab.chance(catalyst, boosters)
    val busy = anim != null
    // The order sets priority: a running experiment hides the cooldown, and the cooldown hides a
    // missing required Pokémon. A null result means the run is allowed.
    val lockReason = when {
        busy -> "Идёт эксперимент…"
        cooldown > 0 -> "Лаборатория остывает: ${fmtClock(cooldown)}"
        !lab.hasRequired -> "В команде нет ${expPokemonName(lab.required)}"
        else -> null
    }
    Column(Modifier.fillMaxSize(), Arrangement.spacedBy(10.dp)) {
        Row(
            Modifier.weight(1f).fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Слева — образцы и ускорители
            Column(Modifier.width(300.dp).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The sample panel takes the leftover height through its weight, while the
                // catalyst and booster cards below it keep their natural size.
                SamplePanel(lab, busy, Modifier.fillMaxWidth().weight(1f))
                CatalystCard(lab, catalyst, busy, setCatalyst)
                BoosterCard(lab, boosters, catalyst, busy, setBoosters)
            }
            MachinePanel(lab, anim, chance, catalyst, boosters, Modifier.weight(1f).fillMaxHeight())
            Column(Modifier.width(300.dp).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                OutcomePanel(lab, chance, Modifier.fillMaxWidth().weight(1f))
                OddsPanel(lab, catalyst, boosters, Modifier.fillMaxWidth())
            }
        }
        // Кнопка запуска по центру
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
            // The handler is remembered per lab, catalyst and booster count, so a click always
            // sends the current selection with the lab's id. The booster count is sent as a
            // string, and the catalyst flag as a boolean property.
            val run = remember(lab, catalyst, boosters) { { labRequest("lab.start") { it.labBodyLabRequest(lab, catalyst, boosters); it.addProperty("catalyst", catalyst); it.addProperty("boosters", boosters.toString()) } } }
            ExpButton(
                lockReason ?: "Запустить эксперимент · шанс $chance%",
                Modifier.width(430.dp),
                if (lockReason == null) "zap" else "lock",
                enabled = lockReason == null, height = 44.dp, accent = LabAccent, onClick = run,
            )
        }
    }
}


/** Sample panel, outlined in the lab accent once the required samples are present. */
@Composable
private fun SamplePanel(lab: LabInfo, busy: Boolean, modifier: Modifier) {
    ExpPanel(modifier, if (lab.hasRequired) LabAccent else CubeStyle.border, pad = 14.dp) {
        samplePanelContent(lab, busy)
    }
}

/** Toggles the catalyst; the card is inactive without stock or while the lab is busy. */
@Composable
private fun CatalystCard(lab: LabInfo, selected: Boolean, busy: Boolean, set: (Boolean) -> Unit) {
    // Stock above zero is what makes the catalyst available.
    val has = lab.haveCatalyst > 0
    ExpCard(
        Modifier.fillMaxWidth().height(78.dp),
        LabViolet,
        active = has && !busy,
        selected = selected,
        corner = 12.dp,
        onClick = remember(selected, set) { { set(!selected) } },
    ) {
        catalystCardContent(selected, lab, has, this)
    }
}

/**
 * Booster count panel; how many may be chosen is capped by both the lab maximum and the boosters
 * in stock.
 */
@Composable
private fun BoosterCard(lab: LabInfo, count: Int, catalyst: Boolean, busy: Boolean, set: (Int) -> Unit) {
    // Smaller of the two, so maxBoosters 3 with haveBoosters 1 gives 1.
    val limit = minOf(lab.maxBoosters, lab.haveBoosters)
    // The border switches to the good colour once at least one booster is chosen.
    ExpPanel(Modifier.fillMaxWidth().height(78.dp), if (count > 0) LabGood else CubeStyle.border, pad = 12.dp) {
        boosterCardLambda0(count, lab, catalyst, busy, limit, set, this)
    }
}

@Composable
private fun BoxScope.samplePanelContent(lab: LabInfo, busy: Boolean) {
    // Declared before the Column so it draws underneath. It fades from 12% accent opacity at the
    // top to transparent at the bottom.
    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(LabAccent.copy(0.12f), Color.Transparent))))
    Column(Modifier.fillMaxSize().padding(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.SpaceBetween) {
            Text("Образец", color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            if (lab.hasRequired) Pill("Ур. ${lab.requiredLevel}", LabAccent, sparkle = true)
        }
        // `weight(1f)` gives this area all the height left between the header and the two bottom
        // text lines.
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            if (lab.hasRequired) {
                Box(Modifier.size(170.dp, 150.dp), contentAlignment = Alignment.Center) {
                    // The pedestal sits at the bottom of the 170×150 box, and the model, composed
                    // after it, draws on top.
                    Pedestal(LabAccent, modifier = Modifier.align(Alignment.BottomCenter).size(160.dp, 34.dp))
                    // The model is hidden while the lab is busy
                    if (!busy) {
                        // For example, required "eevee" with shiny set gives
                        // "cobblemon:eevee:aspects=shiny"; without shiny it is just
                        // "cobblemon:eevee".
                        val spec = "cobblemon:${lab.required}" + if (lab.requiredShiny) ":aspects=shiny" else ""
                        NativePokemon("sample", spec, 130.dp, ambient = 24f)
                    }
                }
            } else {
                CubeIcon("lock", CubeStyle.muted, 52.dp)
            }
        }
        Text(expPokemonName(lab.required), color = if (lab.hasRequired) LabAccent else CubeStyle.muted,
            fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        // Clipped to one line with an ellipsis so a long hint cannot push the layout taller.
        Text(if (lab.hasRequired) "Будет взят из вашей команды" else "Поймайте и возьмите в команду",
            color = CubeStyle.muted, fontSize = CubeType.caption, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

// Content of the catalyst card: catalyst icon, its name, chance and inventory
// status, and the pill showing whether the catalyst is put in.
@Composable
private fun catalystCardContent(
    selected: Boolean,
    lab: LabInfo,
    has: Boolean,
    expCardScope: BoxScope,
) {
    with(expCardScope) {
        Row(
            Modifier
                .fillMaxSize()
                .padding(10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 48dp box centres a 36dp icon with 6dp on each side, so the text column starts at
            // the same place whatever the icon draws.
            Box(Modifier.size(48.dp), contentAlignment = Alignment.Center) {
                NativeItem("catalyst", lab.catalystItem, 36.dp)
            }
            Spacer(Modifier.width(8.dp))
            // weight(1f) gives the column all width left after the 48dp icon, the 8dp spacer and
            // the pill. This keeps the pill at the right edge, and a long name is cut with an
            // ellipsis instead of pushing the pill out.
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    lab.catalystName,
                    color = if (selected) LabViolet else CubeStyle.text,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Text(
                    "Шанс до ${lab.catalystChance}%",
                    color = CubeStyle.muted,
                    fontSize = CubeType.Caption,
                    maxLines = 1,
                )
                // The count is shown only when has is true. With has false and haveCatalyst 3, the
                // line still reads as missing, in the danger colour.
                Text(
                    if (has) "В инвентаре: ${lab.haveCatalyst}" else "Нет в инвентаре",
                    color = if (has) CubeStyle.success else CubeStyle.danger,
                    fontSize = CubeType.Caption,
                    maxLines = 1,
                )
            }
            // One flag drives the label, the colour and highlighted together, so the pill's three
            // properties never disagree.
            Pill(
                if (selected) "Вложен" else "Вложить",
                if (selected) LabViolet else CubeStyle.muted,
                highlighted = selected,
            )
        }
    }
}

// Panel content of the booster card: item icon, name/bonus/stock lines and the count stepper.
@Composable
internal fun boosterCardLambda0(count: Int, lab: LabInfo, catalyst: Boolean, busy: Boolean, limit: Int, set: (Int) -> Unit, exPanel: BoxScope,) {
    Row(
        modifier = Modifier.fillMaxSize().padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(modifier = Modifier.size(48.dp), contentAlignment = Alignment.Center) {
            NativeItem("booster", lab.boosterItem, size = 36.dp)
        }
        Spacer(Modifier.width(8.dp))
        // weight(1f) gives the text column whatever width the icon slot and stepper leave, so long
        // names wrap and then ellipsize instead of pushing the stepper off the card.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(lab.boosterName, color = CubeStyle.text, fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Text("+${lab.boosterBonus}% за каждый", color = CubeStyle.muted, fontSize = CubeType.caption, maxLines = 1)
            Text(
                when {
                    !catalyst -> "Нужен катализатор"
                    lab.haveBoosters == 0 -> "Нет в инвентаре"
                    else -> "В инвентаре: ${lab.haveBoosters}"
                },
                color = if (catalyst && lab.haveBoosters > 0) CubeStyle.success else CubeStyle.muted,
                fontSize = CubeType.caption,
                maxLines = 1,
            )
        }
        // Disabled without a catalyst or while busy.
        Stepper(count, lab.maxBoosters, enabled = catalyst && !busy, limit = limit, set = set)
    }
}


@Composable
private fun Stepper(value: Int, max: Int, enabled: Boolean, limit: Int, set: (Int) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        // Disabled at zero, so this button never asks set for a negative value.
        StepButton("\u2212", enabled && value > 0) { set(value - 1) } // −
        Box(Modifier.width(34.dp), contentAlignment = Alignment.Center) {
            Text("$value/$max", color = if (value > 0) LabGood else CubeStyle.text,
                fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        }
        // Bounded by limit, not max: with value 3, max 5 and limit 3 the label shows 3/5 but plus
        // is disabled.
        StepButton("+", enabled && value < limit) { set(value + 1) }
    }
}

@Composable
private fun StepButton(label: String, enabled: Boolean, onClick: () -> Unit) {
    // The enabled flag goes to ExpCard and also dims the label when off.
    ExpCard(Modifier.size(26.dp), LabGood, enabled, cornerRadius = 7.dp, onClick = onClick) {
        androidx.compose.material.Text(label,
            color = if (enabled) LabGood else CubeStyle.dim,
            fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}

data class JobOpt(val name: String, val maxLv: Int)

/** Centered step label, muted when the step is disabled. */
@Composable
private fun BoxScope.StepButtonContent(label: String, enabled: Boolean) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // Enabled steps use the normal text color and disabled ones the muted color.
        Text(label, color = if (enabled) CubeStyle.text else CubeStyle.muted,
            fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}

/** Procedural drawing for a machine panel: spinning rings, sparks and a progress arc. */
private fun DrawScope.MachinePanelCanvas(running: Boolean, t: Float, color: Color, progress: Float) {
    val cx = size.width / 2f
    // The center sits at 44% of the height, slightly above the middle.
    val cy = size.height * 0.44f
    // Base radius is 30% of the shorter side, so a 200x100 panel gives 30.
    val base = minOf(size.width, size.height) * 0.30f
    // Spinning rings, alternating direction.
    for (i in 0..2) {
        // The three rings have radii of 1, 1.22 and 1.44 times base.
        val r = base * (1f + i * 0.22f)
        val speed = if (running) 1.6f else 0.35f
        // Odd rings spin in reverse, and each ring starts 70 degrees further on.
        val spin = (t * speed * (if (i % 2 == 0) 1f else -1f) * 60f + i * 70f) % 360f
        // From the inner ring outward, alpha drops from 0.55 to 0.31, sweep grows from 110 to 160
        // degrees and stroke thins from 3 to 1.8.
        drawArc(color.copy(alpha = 0.55f - i * 0.12f), spin, 110f + i * 25f, false,
            Offset(cx - r, cy - r), Size(r * 2, r * 2), style = Stroke(3f - i * 0.6f, cap = StrokeCap.Round))
        // A faint 70-degree arc is drawn on the opposite side of the same ring.
        drawArc(color.copy(alpha = 0.25f), spin + 180f, 70f, false,
            Offset(cx - r, cy - r), Size(r * 2, r * 2), style = Stroke(2f, cap = StrokeCap.Round))
    }
    // Orbiting sparks.
    if (running) for (i in 0..13) {
        val ang = t * 2.4f + i * (PI.toFloat() * 2f / 14f)
        // Each spark's orbit radius swings between 0.75 and 1.45 times base.
        val rr = base * (1.1f + 0.35f * sin(t * 1.7f + i))
        drawCircle(Color.White.copy(alpha = 0.8f), 2.2f,
            Offset(cx + cos(ang) * rr, cy + sin(ang) * rr))
    }
    // Progress arc inside.
    val track = Color(0x22FFFFFF)
    drawArc(track, -90f, 360f, false, Offset(cx - base * 0.78f, cy - base * 0.78f),
        Size(base * 1.56f, base * 1.56f), style = Stroke(9f))
    // The sweep equals progress times 360, so 0.5 draws a half circle clockwise from the top.
    drawArc(color, -90f, 360f * progress, false, Offset(cx - base * 0.78f, cy - base * 0.78f),
        Size(base * 1.56f, base * 1.56f), style = Stroke(9f, cap = StrokeCap.Round))
}

/** Панель лаборатории: машина, ход опыта и выбранные катализатор и ускорители. */
@Composable
private fun MachinePanel(lab: LabInfo, anim: LabAnim?, chance: Int, catalyst: Boolean, boosters: Int, modifier: Modifier) {
    // Кадровый счётчик приходит из общего LocalFrame, а не из системных часов
    val frame = LocalFrame.current.value
    // Wraps the frame value before scaling, so t always stays in 0 until 600; for example, frame
    // 601_500 becomes 1_500, which gives t = 1.5.
    val t = frame % 600_000 / 1000f
    val running = anim != null
    // Each tick counts as 50 ms of wall-clock time. For example, ticks = 200 gives a total of
    // 10_000 ms, and 4_000 ms elapsed gives frac 0.4, so the label is "Рекомбинация генов…". When
    // idle, the phase is an empty string and is never shown.
    val phase = if (anim == null) "" else {
        val total = anim.ticks * 50L
        val elapsed = System.currentTimeMillis() - anim.startedAt
        val frac = (elapsed.toFloat() / total).coerceIn(0f, 1f)
        when {
            frac < 0.30f -> "Берём образец…"
            frac < 0.60f -> "Рекомбинация генов…"
            frac < 0.90f -> "Стабилизация…"
            else -> "Почти готово…"
        }
    }
    // When idle, the bar shows the chance as a fraction, so chance 45 gives 0.45. While running,
    // it uses the same elapsed-over-total ratio as the phase label, clamped to 0..1.
    val progress: Float = if (anim == null) (chance / 100f) else {
        val elapsed = System.currentTimeMillis() - anim.startedAt
        (elapsed.toFloat() / (anim.ticks * 50f)).coerceIn(0f, 1f)
    }
    // Switches the panel frame and header accent to violet for the whole time an animation object
    // is present.
    val accent = if (running) LabViolet else LabAccent
    ExpPanel(modifier = modifier, accent = accent, double = true, radius = 16.dp) {
        machinePanelContent(accent, running, t, progress, chance, phase, catalyst, boosters, lab)
    }
}

/** Строка-индикатор (label + value) для info-секции панели машины. */
@Composable
private fun InfoLine(label: String, value: String, color: Color) {
    // The same shape is passed to both clip and background, so the tint and the clipping share the
    // same corners.
    val shape = androidx.compose.foundation.shape.RoundedCornerShape(8.dp)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Color(0x55000000), shape)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f gives the label all the width the value does not use, and only the label is
        // ellipsized, so the value is always shown in full.
        Text(label, color = CubeStyle.muted, fontSize = CubeType.caption, overflow = TextOverflow.Ellipsis, maxLines = 1, modifier = Modifier.weight(1f))
        Text(value, color = color, fontSize = CubeType.caption, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

/** Панель исхода: покемон при успехе на подставке, шанс и покемон при неудаче. */
@Composable
private fun OutcomePanel(lab: LabInfo, chance: Int, modifier: Modifier) { ExpPanel(modifier = modifier, accent = LabGood.copy(alpha = 0.8f), radius = 14.dp) {
    OutcomePanelContent(lab, chance)
} }

/** Панель «Как растёт шанс»: без катализатора, с катализатором и за каждый ускоритель. */
@Composable
private fun OddsPanel(lab: LabInfo, catalyst: Boolean, boosters: Int, modifier: Modifier) { ExpPanel(modifier = modifier.height(178.dp), radius = 12.dp) {
    OddsPanelContent(lab, catalyst, boosters)
} }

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
    Canvas(Modifier.fillMaxSize()) { MachinePanelCanvas(running, t, color, progress) }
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

// Outcome panel of the lab screen: a gradient backdrop with the result heading,
// the chance pill, the success pokemon on its pedestal and the failure line beneath it.

/**
 * As a BoxScope extension it must be called inside a Box, and that Box's size decides how large
 * the gradient and column become.
 */
@Composable
private fun BoxScope.OutcomePanelContent(lab: LabInfo, chance: Int) {
    // Declared first so it draws beneath the column; it fades from LabGood at 12% alpha at the top
    // to transparent at the bottom.
    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(LabGood.copy(alpha = 0.12f), Color.Transparent))))
    Column(
        modifier = Modifier.fillMaxSize().padding(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // SpaceBetween pins the heading to the left edge and the pill to the right, so a chance of
        // 75 shows "75%" at the far right.
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
            Text("Результат", color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Pill("$chance%", LabGood, soft = true)
        }
        // weight(1f) lets this box take whatever height the header and text rows leave, and the
        // fixed 170 by 150 dp stage is centred in it.
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            Box(Modifier.size(170.dp, 150.dp), contentAlignment = Alignment.Center) {
                // Bottom-aligned and declared before the pokemon, so the centred model draws on
                // top and appears to stand on it.
                Pedestal(LabGood, Modifier.align(Alignment.BottomCenter).size(160.dp, 34.dp))
                // Prefixing the cobblemon namespace turns lab.success into the species identifier
                // passed for rendering.
                NativePokemon("outcome", "cobblemon:" + lab.success, 130.dp, rotation = 28f)
            }
        }
        Text(expPokemonName(lab.success), color = LabGood, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        Text("Ур. ${lab.successLevel}", color = CubeStyle.muted, fontSize = CubeType.caption)
        Spacer(Modifier.height(6.dp))
        Row(Modifier.fillMaxWidth(), Arrangement.Center, Alignment.CenterVertically) {
            Text("При неудаче: ", color = CubeStyle.muted, fontSize = CubeType.caption, maxLines = 1)
            // Only this text ellipsizes, so a long failure name is cut short while the label
            // before it stays whole.
            Text(
                "${expPokemonName(lab.failure)} ур. ${lab.failureLevel}",
                color = CubeStyle.danger, fontSize = CubeType.caption, fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis, maxLines = 1,
            )
        }
    }
}

/**
 * Passes all arguments straight to OutcomePanel.
 */
@Composable
private fun OutcomePanelRestart(lab: LabInfo, chance: Int, modifier: Modifier) {
    OutcomePanel(lab, chance, modifier)
}

/** Table of how the chance grows: without catalyst, with catalyst, then per added booster. */
@Composable
private fun BoxScope.OddsPanelContent(lab: LabInfo, catalyst: Boolean, boosters: Int) {
            Column(
                modifier = Modifier.fillMaxSize().padding(10.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    "Как растёт шанс",
                    color = CubeStyle.text,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                )
                // This row is highlighted only when no catalyst is chosen, whatever the booster
                // count.
                OddsRow("Без катализатора", lab.chanceNone, !catalyst)
                // The range includes maxBoosters, so maxBoosters = 2 gives rows for 0, 1 and 2
                // boosters, each using lab.chance(true, n).
                for (n in 0..lab.maxBoosters) {
                    OddsRow(
                        if (n == 0) "С катализатором" else "+ $n × ${lab.boosterName}".take(26),
                        lab.chance(true, n),
                        catalyst && boosters == n,
                    )
                }
            }
}

@Composable
private fun OddsPanelRestart(lab: LabInfo, catalyst: Boolean, boosters: Int, modifier: Modifier) {
    OddsPanel(lab, catalyst, boosters, modifier)
}

@Composable
private fun OddsRowRestart(label: String, value: Int, current: Boolean) {
    OddsRow(label, value, current)
}

// True for the 1–3 keys on the main row or the numpad.
private fun isSlot(key: KeyEvent): Boolean =
    key.key == Key.One || key.key == Key.Two || key.key == Key.Three ||
        key.key == Key.NumPad1 || key.key == Key.NumPad2 || key.key == Key.NumPad3

private val InvalidRed = Color(0xFFE06A5A)

private val RecipeResult = Color(0xFFE8B53C)

@Composable
private fun OddsRow(label: String, value: Int, current: Boolean) {
    // One shape serves both clip and background, so the highlight's rounded corners match the
    // clipped bounds.
    val rowShape = RoundedCornerShape(6.dp)
    Row(
        modifier = Modifier.fillMaxWidth()
            .clip(rowShape)
            .background(if (current) LabAccent.copy(alpha = 0.16f) else Color.Transparent, rowShape)
            .padding(horizontal = 6.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The label takes all leftover width through weight(1f) and ellipsises, so the percentage
        // on the right is never pushed out.
        Text(
            label,
            color = if (current) CubeStyle.text else CubeStyle.muted,
            fontSize = CubeType.caption,
            modifier = Modifier.weight(1f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // A value of 25 renders as "25%"; the current row shows it in the accent colour.
        Text("$value%", color = if (current) LabAccent else CubeStyle.text, fontSize = CubeType.caption, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

/** Full-screen overlay showing a lab result; click anywhere outside the panel to dismiss. */
@Composable
private fun ResultOverlay(result: LabResult, close: () -> Unit) {
    // Every coloured element below uses only this accent, so success and failure look different
    // only through result.success.
    val accent = if (result.success) LabGood else Color(0xFFFF8A6B)
    // Confirm or error sound when the result appears.
    LaunchedEffect(result.id) {
        // Because the effect is keyed on result.id, the sound plays once per distinct result
        // rather than on every recomposition.
        UiSounds.play(if (result.success) UiSounds.Kind.CONFIRM else UiSounds.Kind.ERROR)
    }
    Box(
        Modifier
            .fillMaxSize()
            .background(Color(0xE603050A))
            .clickable { close() }, // click anywhere to dismiss
        contentAlignment = Alignment.Center,
    ) {
        // Sunburst flash on success.
        if (result.success) RayBurst(accent.copy(0.6f), Modifier.fillMaxSize(), spokes = 20)
        // Unlike the burst above, the particles are drawn for both outcomes.
        AmbientParticles(accent, 40)
        // The empty click handler keeps clicks on the panel from dismissing the overlay.
        ExpPanel(Modifier.width(520.dp).clickable {}, accent, reveal = true, 16.dp) {
            resultOverlayContent(result, accent, close)
        }
    }
}

// This part of the LabScreen file draws the body of the experiment result overlay:
// the outcome title, the Pokemon preview on a pedestal, its details, delivery status
// and the confirm button.
@Composable
private fun BoxScope.resultOverlayContent(result: LabResult, accent: Color, close: () -> Unit) {
    // The column fills the width inside 22dp padding, puts 6dp between children and centers each
    // one horizontally.
    Column(
        Modifier.fillMaxWidth().padding(22.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The headline depends only on result.success, and the accent color tints it.
        Text(
            if (result.success) "ЭКСПЕРИМЕНТ УДАЛСЯ!" else "ЭКСПЕРИМЕНТ НЕ УДАЛСЯ",
            color = accent, fontSize = 18.sp, fontWeight = FontWeight.Bold
        )
        // The fixed 240x220 box layers the two children: the pedestal is pinned to the bottom
        // center, and the model is drawn after it so it appears on top.
        Box(Modifier.size(240.dp, 220.dp), contentAlignment = Alignment.Center) {
            Pedestal(accent, Modifier.align(Alignment.BottomCenter).size(220.dp, 44.dp))
            // A blank preview falls back to "cobblemon:" plus the species, so species "pikachu"
            // becomes "cobblemon:pikachu".
            NativePokemon("modal-result", result.preview.ifBlank { "cobblemon:${result.species}" }, 200.dp, rotation = 26f)
        }
        // A star is added only for shiny results, and maxLines = 1 keeps a long name on one line.
        Text(
            result.species.expPokemonName() + if (result.shiny) " ★" else "",
            color = CubeStyle.text, fontWeight = FontWeight.Bold, fontSize = 16.sp, maxLines = 1
        )
        Text("Ур. ${result.level} · шанс был ${result.chance}%", color = CubeStyle.muted, fontSize = 11.sp)
        // Boosters are shown as used over maximum, so 2 of 3 reads "2/3".
        Text(
            "Катализатор: ${if (result.catalyst) "использован" else "не использован"} · " +
                "усилителей: ${result.boosters}/${result.maxBoosters}",
            color = CubeStyle.muted, fontSize = CubeType.caption
        )
        Text(
            when {
                // This branch comes first, so a failed delivery ignores the delivery field
                // entirely.
                !result.delivered -> "Не удалось выдать покемона. Обратитесь к администрации"
                // Any other delivery value, including an empty one, falls through to the
                // nearby-spawn message.
                result.delivery == "party" -> "Покемон добавлен в вашу команду"
                else -> "Покемон появился рядом с вами"
            },
            color = if (result.delivered) CubeStyle.text else CubeStyle.danger,
            fontSize = 11.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(6.dp))
        // Pressing this button is the only place in this content that calls close.
        ExpButton("Отлично", Modifier.width(220.dp), icon = "check", accent = accent, onClick = { close() })
    }
}
