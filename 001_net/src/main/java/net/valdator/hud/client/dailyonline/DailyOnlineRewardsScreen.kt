package net.valdator.hud.client.dailyonline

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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.compose.CubeComposeScreen
import net.valdator.hud.client.ui.CubeButton
import net.valdator.hud.client.ui.CubeDimens
import net.valdator.hud.client.ui.CubeFonts
import net.valdator.hud.client.ui.CubePanel
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType
import net.valdator.hud.client.ui.fitDensity
import net.valdator.hud.client.ui.pluralRu
import net.minecraft.class_310
import net.minecraft.class_332
import kotlin.math.min
import kotlin.math.sin
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import java.util.Locale
import kotlin.math.PI
import kotlin.math.cos
import kotlin.random.Random
import net.minecraft.class_2960
import net.minecraft.class_7923
import net.valdator.hud.client.ui.CubeEmptyState

/**
 * Compose draws the cards, and RewardIcon records each icon slot's root bounds in itemBounds,
 * keyed by stage id. On each frame renderOverCompose turns those bounds into View entries for
 * itemLayer, and compositeAfterCompose then calls itemLayer.composite. The item pictures are
 * therefore not drawn by Compose.
 */
class DailyOnlineRewardsScreen : CubeComposeScreen() {
    /**
     * This is a snapshot state map keyed by stage id, so it holds at most one preview per stage.
     * RewardIcon adds or overwrites an entry when it is positioned and removes it when it is
     * disposed.
     */
    private val itemBounds = mutableStateMapOf<String, ItemPreview>()
    private val itemLayer = DailyOnlineItemLayer()
    private var openedAt = System.nanoTime()

    override fun sceneDensity(baseDensity: Float, framebufferWidth: Int, framebufferHeight: Int): Float =
        fitDensity(baseDensity, framebufferWidth, framebufferHeight, 840f, 440f)

    override fun method_25426() {
        super.method_25426()
        openedAt = System.nanoTime()
        DailyOnlineClientState.refresh()
    }

    @Composable
    override fun compose() {
        var pulse by remember { mutableIntStateOf(0) }
        LaunchedEffect(Unit) {
            // Ticks every frame so the composition keeps being redrawn.
            while (true) withFrameNanos { pulse++ }
        }
        // Reading pulse here makes this composition depend on it. Each increment from the frame
        // loop then recomposes compose, which reads DailyOnlineClientState again.
        pulse
        MaterialTheme(typography = Typography(defaultFontFamily = CubeFonts.minecraft)) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(
                    Modifier.width(840.dp).height(440.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    Box(
                        Modifier.fillMaxWidth().height(CubeDimens.controlMedium),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            "ЕЖЕДНЕВНЫЕ НАГРАДЫ",
                            color = CubeStyle.text,
                            fontSize = 19.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                        )
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                            CubeButton("Назад", "arrow-left", modifier = Modifier.width(120.dp), onClick = { method_25419() })
                            Spacer(Modifier.weight(1f))
                            CubeButton("Обновить", "refresh", modifier = Modifier.width(120.dp), onClick = { DailyOnlineClientState.refresh() })
                        }
                    }
                    // The order of the checks matters. An unavailable feature wins over an empty
                    // stage list, and cards appear only when both checks pass.
                    if (!DailyOnlineClientState.available()) {
                        CubePanel(Modifier.fillMaxWidth().weight(1f)) {
                            Text("Сервер не запустил функцию ежедневных наград", color = CubeStyle.muted)
                        }
                    } else if (DailyOnlineClientState.stages().isEmpty()) {
                        DailyOnlineEmptyState()
                    } else {
                        Row(
                            Modifier.fillMaxWidth().weight(1f),
                            horizontalArrangement = Arrangement.spacedBy(16.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Every card gets weight 1, so the width is split evenly. With three
                            // stages each card is (840 - 2×16) / 3 ≈ 269 dp wide.
                            DailyOnlineClientState.stages().forEach { stage ->
                                RewardCard(stage, Modifier.weight(1f))
                            }
                        }
                    }
                }
            }
        }
    }

    @Composable
    private fun RewardCard(stage: DailyOnlineClientState.Stage, modifier: Modifier) {
        val ticks = DailyOnlineClientState.todayTicks()
        // 1200 game ticks per minute.
        val required = stage.minutes() * 1_200L
        val reached = ticks >= required
        // The OR forces the top byte to FF, so a color given without alpha draws opaque. A claimed
        // stage ignores its own color and uses CubeStyle.success.
        val accent = if (stage.claimed()) CubeStyle.success else Color(stage.color().toLong() or 0xFF000000L)
        val reward = stage.items().firstOrNull()
        // coerceAtLeast(1) avoids a division by zero for a zero-minute stage. For example, 18000
        // of 36000 ticks gives 0.5, and any overshoot is clamped to 1.
        val progress = (ticks.toFloat() / required.coerceAtLeast(1L)).coerceIn(0f, 1f)
        CubePanel(modifier.fillMaxHeight(), border = accent, radius = 18.dp) {
            Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("ЗА ${formatMinutes(stage.minutes())} В ИГРЕ", color = accent, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(12.dp))
                Box(Modifier.fillMaxWidth().height(132.dp), contentAlignment = Alignment.Center) {
                    // The sparkle strength is 0.30 for a claimed stage, 1 for a reached but
                    // unclaimed one, and 0.65 while the stage is still in progress.
                    RewardSparkles(stage.id(), accent, if (stage.claimed()) 0.30f else if (reached) 1f else 0.65f)
                    // When there is no item, no icon box is made, so no bounds are recorded and no
                    // item preview is drawn for this card.
                    if (reward != null) RewardIcon(stage.id(), reward)
                }
                Text(
                    stage.title(),
                    color = CubeStyle.text,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(6.dp))
                if (reward != null) {
                    Text(
                        "×${reward.count()}",
                        color = accent,
                        fontSize = 21.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                    )
                }
                if (stage.description().isNotBlank()) {
                    Text(
                        stage.description(),
                        color = CubeStyle.muted,
                        fontSize = CubeType.caption,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // The other items come first and the money lines follow. For example, three items
                // and two money entries make four extras: two are shown and «и ещё 2» covers the
                // rest.
                val extras = stage.items().drop(1).map { "+ ${itemName(it.id())} ×${it.count()}" } +
                    stage.money().map { "+ ${it.amount()} ${pluralRu(it.amount().toLong(), "покедоллар", "покедоллара", "покедолларов")}" }
                extras.take(2).forEach { text ->
                    Text(
                        text,
                        color = CubeStyle.muted,
                        fontSize = CubeType.caption,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                if (extras.size > 2) {
                    Text("и ещё ${extras.size - 2}", color = CubeStyle.muted, fontSize = CubeType.caption, maxLines = 1)
                }
                // This weighted spacer pushes the time row, the progress bar and the button to the
                // bottom of the card, whatever the card's content above them.
                Spacer(Modifier.weight(1f))
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    Text("Отыграно", color = CubeStyle.muted, fontSize = 9.sp)
                    // Ticks are divided by 20 to get seconds, which matches the 1200 ticks per
                    // minute used above.
                    Text(duration(ticks / 20) + " / " + duration(required / 20), color = CubeStyle.text, fontSize = 9.sp)
                }
                Spacer(Modifier.height(8.dp))
                Box(
                    Modifier.fillMaxWidth().height(4.dp).background(CubeStyle.border, RoundedCornerShape(2.dp)),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The inner box fills the fraction progress of the track. At 0.5 it covers
                    // half of the 4 dp bar.
                    Box(Modifier.fillMaxWidth(progress).fillMaxHeight().background(accent, RoundedCornerShape(2.dp)))
                }
                Spacer(Modifier.height(12.dp))
                CubeButton(
                    if (stage.claimed()) "Получено" else if (reached) "Забрать награду" else "Ещё ${duration((required - ticks).coerceAtLeast(0L) / 20)}",
                    if (stage.claimed()) "sparkles" else "package",
                    primary = reached && !stage.claimed(),
                    borderActive = reached && !stage.claimed(),
                    modifier = Modifier.fillMaxWidth(),
                    onClick = { DailyOnlineClientState.claim(stage.id()) },
                )
            }
        }
    }

    @Composable
    private fun RewardIcon(stageId: String, reward: DailyOnlineClientState.ItemReward) {
        // Keying the effect by stageId removes the entry when the icon leaves composition or its
        // stage changes. After that, renderOverCompose stops drawing that item.
        DisposableEffect(stageId) { onDispose { itemBounds.remove(stageId) } }
        Box(
            Modifier
                .size(100.dp)
                .onGloballyPositioned { itemBounds[stageId] = ItemPreview(it.boundsInRoot(), reward.id()) },
        )
    }

    // Maps compose-space item bounds to GUI coordinates and animates the item previews.
    override fun renderOverCompose(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val client = class_310.method_1551()
        // These ratios convert root bounds into the coordinates used by itemLayer.
        // coerceAtLeast(1) keeps a zero value from method_4480 or method_4507 from dividing by
        // zero.
        val sx = field_22789.toFloat() / client.method_22683().method_4480().coerceAtLeast(1)
        val sy = field_22790.toFloat() / client.method_22683().method_4507().coerceAtLeast(1)
        val seconds = (System.nanoTime() - openedAt).toFloat() / 1_000_000_000f
        // progress goes from 0 to 1 over the first 1.2 seconds, and ease is a cubic ease-out. For
        // example, at progress 0.5, ease is 1 - 0.125 = 0.875.
        val progress = (seconds / 1.2f).coerceIn(0f, 1f)
        val ease = 1f - (1f - progress) * (1f - progress) * (1f - progress)
        val t = progress - 1f
        // pop is 0 at progress 0 and 1 at progress 1, and it overshoots in between. At progress
        // 0.5, t is -0.5, so pop = 1 - 0.338 + 0.425 ≈ 1.088.
        val pop = 1f + 2.70158f * t * t * t + 1.70158f * t * t
        // The sway is scaled by progress, so it is absent when the screen opens and reaches its
        // full ±4.5% after 1.2 seconds.
        val breathing = 1f + 0.045f * sin(seconds * 2.243994752564138).toFloat() * progress
        // The size grows from 0.45 at the start to about 1, times the breathing factor, when the
        // intro ends. It peaks near 0.45 + 0.55 × 1.088 ≈ 1.05 during the overshoot.
        val animatedSize = (0.45f + 0.55f * pop) * breathing
        itemLayer.render(context, itemBounds.values.map { bounds ->
            val boundsWidth = (bounds.rect.right - bounds.rect.left) * sx
            val boundsHeight = (bounds.rect.bottom - bounds.rect.top) * sy
            DailyOnlineItemLayer.View(
                (bounds.rect.left * sx).toInt(),
                (bounds.rect.top * sy).toInt(),
                boundsWidth.toInt(),
                boundsHeight.toInt(),
                bounds.itemId,
                min(boundsWidth, boundsHeight) / 16f * (0.84f * animatedSize).coerceAtMost(0.96f),
                (ease - 1f) * 360f,
            )
        })
    }

    override fun compositeAfterCompose() = itemLayer.composite()

    override fun method_25410(client: class_310, width: Int, height: Int) {
        // itemLayer.resize is called before the superclass method, here and in method_25432.
        itemLayer.resize()
        super.method_25410(client, width, height)
    }

    override fun method_25432() {
        itemLayer.resize()
        super.method_25432()
    }

    override fun method_25419() = class_310.method_1551().method_1507(null)

    /**
     * This pairs a root-space rectangle with the item id string taken from the reward.
     */
    private data class ItemPreview(val rect: Rect, val itemId: String)
}

/**
 * Both the clock and the particles are remembered per stageId. Because the seed is
 * stageId.hashCode(), a given stage gets the same spark layout on every recomposition.
 */
@Composable
private fun RewardSparkles(stageId: String, accent: Color, strength: Float) {
    val elapsed = remember(stageId) { mutableFloatStateOf(0f) }
    val particles = remember(stageId) {
        val random = Random(stageId.hashCode())
        // There are 14 sparks. Each has an angle from 0 to 2π radians, a period from 2.6 to 4.2
        // seconds, a phase from 0 to 1, and a radius factor from 0.8 to 1.9.
        List(14) {
            Spark(
                phase = random.nextFloat(),
                angle = random.nextFloat() * 6.283185f,
                period = 2.6f + random.nextFloat() * 1.6f,
                radius = 0.8f + random.nextFloat() * 1.1f
            )
        }
    }
    // A new stageId restarts this effect, so elapsed counts from zero again.
    LaunchedEffect(stageId) {
        // The first frame only fixes the start time.
        val origin = withFrameNanos { it }
        while (true) {
            withFrameNanos { time ->
                elapsed.floatValue = (time - origin) / 1_000_000_000f
            }
        }
    }
    Canvas(Modifier.fillMaxSize().clipToBounds()) {
        val time = elapsed.floatValue
        // The glow and the sparks fade in over the first half second.
        val appear = (time / 0.5f).coerceIn(0f, 1f)
        val center = Offset(size.width / 2f, size.height / 2f)
        val glowRadius = size.height * 0.38f
        // The glow alpha swings between 0.045 and 0.095 before it is scaled by strength and
        // appear.
        val pulse = 0.07f + 0.025f * sin(time * 2.24f)
        drawCircle(
            Brush.radialGradient(
                listOf(accent.copy(alpha = pulse * strength * appear), Color.Transparent),
                center,
                glowRadius
            ),
            glowRadius,
            center
        )
        particles.forEach { spark ->
            val pass = ((time / spark.period) + spark.phase) % 1f
            val angle = spark.angle + time * 0.18f
            // As pass grows, the spark moves outward, with depth going from 0.65 to 0.95. It also
            // rises by up to 12% of the height while the whole ring turns at 0.18 rad/s.
            val depth = 0.65f + pass * 0.3f
            val position = Offset(
                center.x + cos(angle) * size.width * 0.32f * depth,
                center.y + sin(angle) * size.height * 0.36f * depth - pass * size.height * 0.12f
            )
            // flicker is 0 at the start and end of each cycle and peaks at pass 0.5. This makes
            // each spark fade in and out instead of popping.
            val flicker = sin(pass * PI.toFloat()).coerceAtLeast(0f) * strength * appear
            // Multiplying by density turns the radius factor into pixels. The spark swells by up
            // to 30% at the peak of its flicker.
            val scale = spark.radius * density * (0.7f + flicker * 0.3f)
            drawCircle(accent.copy(alpha = flicker * 0.12f), scale * 3.2f, position)
            drawCircle(accent.copy(alpha = flicker * 0.7f), scale, position)
            val ray = Color.White.copy(alpha = flicker * 0.8f)
            // Two crossing lines, each 4 × scale long, form the star rays over the halo and the
            // core drawn just above.
            drawLine(
                ray,
                position - Offset(scale * 2f, 0f),
                position + Offset(scale * 2f, 0f),
                0.65f * density
            )
            drawLine(
                ray,
                position - Offset(0f, scale * 2f),
                position + Offset(0f, scale * 2f),
                0.65f * density
            )
        }
    }
}

/**
 * Whole hours are shown as hours. For example, 120 gives «2 Ч», 90 gives «90 МИН», and 0 gives «0
 * Ч».
 */
private fun formatMinutes(minutes: Int): String =
    if (minutes % 60 == 0) "${minutes / 60} Ч" else "$minutes МИН"

/**
 * Only hours and minutes are shown, and leftover seconds are dropped. For example, 3725 gives
 * «01:02», and 100 hours or more widens past two digits.
 */
private fun duration(seconds: Long): String =
    String.format(Locale.ROOT, "%02d:%02d", seconds / 3600, (seconds / 60) % 60)

/**
 * The id is parsed, looked up in class_7923.field_41178, and the result's method_7848 text is
 * taken. If any step yields null, the raw id string is returned.
 */
internal fun itemName(id: String): String =
    class_2960.method_12829(id)?.let(class_7923.field_41178::method_10223)?.method_7848()?.string ?: id

/**
 * Shows a full-size placeholder saying the server has no daily rewards configured and asking the
 * user to press «Обновить» to check again.
 */
@Composable
private fun DailyOnlineEmptyState() {
    // fillMaxSize makes the placeholder take all the space the caller's layout gives it.
    CubeEmptyState(
        title = "Ежедневные награды пока не настроены",
        subtitle = "Нажмите «Обновить», чтобы проверить снова",
        modifier = Modifier.fillMaxSize(),
    )
}
