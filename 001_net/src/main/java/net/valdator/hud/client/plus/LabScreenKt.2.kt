/*
 * Draws the laboratory screen: a dark gradient backdrop with ambient particles, a centred 980×644
 * dp panel with a title row, lab tabs and a close button, then the chosen lab's body, a result
 * overlay and a toast host. Each recomposition reads the shared LabClientState fields labs,
 * result, anim and toast, while the caller owns the three MutableState values (selected id,
 * catalyst flag, booster count), which tab clicks and LabBody callbacks change. A JsonObject
 * extension writes the same lab, catalyst and booster values as request properties.
 */
@file:JvmName("LabScreenKt")

package net.valdator.hud.client.plus

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.gson.JsonObject

import net.valdator.hud.client.expedition.AmbientParticles
import net.valdator.hud.client.expedition.UiSounds
import net.valdator.hud.client.ui.CubeButton
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType
import net.minecraft.class_310

/**
 * Particles use this colour while anim is null and LabViolet while it is set.
 */
private val LabAccent = Color(0xFF58E0FF)
private val LabViolet = Color(0xFFB57CFF)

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
                                    title = entry.name.take(14),
                                    iconId = "potion",
                                    active = entry.id == lab?.id,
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
                        iconId = "close",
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
 * The caller's JsonObject is changed in place under the keys lab, catalyst and boosters. Gson's
 * addProperty replaces any earlier value stored under the same key.
 */
private fun JsonObject.labBodyLabRequest(lab: LabInfo, catalyst: Boolean, boosters: Int) {
    addProperty("lab", lab.id)
    addProperty("catalyst", catalyst)
    addProperty("boosters", boosters)
}
