/*
 * Builds composite Compose widgets (a section header, an empty-state block, a tinted badge, an
 * animated progress bar, a scrolling column, a modal dialog and outlined text field colors) from
 * the CubeStyle, CubeDimens and CubeType tokens and the CubeButton, CubeIcon and CubePanel
 * primitives. Callers supply text, colors and callbacks. Slot lambdas such as trailing, action and
 * content let them insert their own composables. The only state kept is the progress bar's
 * animated fraction and the scroll column's remembered scroll position, both held by Compose
 * across recompositions.
 */
package net.valdator.hud.client.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.material.TextFieldColors
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Составные компоненты поверх примитивов CubeUi (кнопка, иконка, панель).
 * Всё тем же языком токенов/примитивов.
 */

/**
 * Заголовок раздела: жирный заголовок + опциональный подзаголовок, кнопка
 * «Назад» слева (если передан onBack) и вынесенными правыми действиями.
 */
@Composable
fun CubeSectionHeader(
    title: String,
    subtitle: String? = null,
    onBack: (() -> Unit)? = null,
    trailing: @Composable () -> Unit = {},
) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        if (onBack != null) {
            // The 96.dp minimum width keeps the back button from shrinking below a fixed size when
            // the row is crowded.
            CubeButton("Назад", icon = "arrow-left", onClick = onBack, modifier = Modifier.widthIn(min = 96.dp))
            // A Spacer with only end padding takes that padding as its width, which leaves a gap12
            // horizontal space between the button and the title.
            Spacer(Modifier.padding(end = CubeDimens.gap12))
        }
        // The weight takes all width left after the button and trailing slot, so trailing sits at
        // the right edge and long titles ellipsize instead of pushing it out.
        Column(Modifier.weight(1f)) {
            Text(title, color = CubeStyle.text, fontSize = CubeType.heading, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // When subtitle is null no second Text is emitted, so the header collapses to a single
            // line.
            if (subtitle != null) Text(subtitle, color = CubeStyle.muted, fontSize = CubeType.caption, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // The default empty lambda emits nothing, so headers without actions simply end after the
        // title column.
        trailing()
    }
}

/**
 * Пустое состояние для списков/полных панелей: иконка + заголовок + причина
 * + действие. При [loading] = true вместо [icon] показывается иконка refresh.
 */
@Composable
fun CubeEmptyState(
    title: String,
    hint: String? = null,
    loading: Boolean = false,
    icon: String? = "circle",
    modifier: Modifier = Modifier,
    subtitle: String? = hint,
    action: @Composable () -> Unit = {},
) {
    val hint = subtitle
    Column(
        modifier
            .fillMaxWidth()
            .padding(CubeDimens.gap16),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Loading takes precedence over icon: for example, loading = true with icon "folder" still
        // shows "refresh".
        (if (loading) "refresh" else icon)?.let { CubeIcon(it, CubeStyle.muted, 22.dp) }
        Spacer(Modifier.height(CubeDimens.gap8))
        Text(title, color = CubeStyle.text, fontSize = CubeType.body, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, maxLines = 2, overflow = TextOverflow.Ellipsis)
        // The hint and its gap4 spacer are both skipped when hint is null, so the title is
        // followed directly by the gap before the action.
        if (hint != null) {
            Spacer(Modifier.height(CubeDimens.gap4))
            Text(hint, color = CubeStyle.muted, fontSize = CubeType.caption, textAlign = TextAlign.Center, maxLines = 3, overflow = TextOverflow.Ellipsis)
        }
        // This spacer is added even when action is the empty default, so the block always ends
        // with a gap8 below the text.
        Spacer(Modifier.height(CubeDimens.gap8))
        action()
    }
}

/**
 * Компактный значок-метка с полупрозрачным фоном и рамкой;
 * [color] задаёт тон (по умолчанию акцент).
 */
@Composable
fun CubeBadge(
    text: String,
    color: Color = CubeStyle.accent,
    modifier: Modifier = Modifier,
) {
    // One shape is shared by clip, background and border so all three follow the same rounded
    // outline. The padding comes last, which places the text inside the border.
    val shape = RoundedCornerShape(CubeDimens.radiusChip)
    // The fill uses the tone at 16% alpha and the border at 45%, while the text keeps full alpha,
    // so one color produces three strengths.
    Text(
        text = text,
        modifier = modifier
            .clip(shape)
            .background(color.copy(alpha = 0.16f), shape)
            .border(1.dp, color.copy(alpha = 0.45f), shape)
            .padding(horizontal = 7.dp, vertical = 2.dp),
        color = color,
        fontSize = CubeType.caption,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

/**
 * Анимированная полоса прогресса [0f..1f] с цветом заливки. Трек — приглушённая
 * граница, заливка анимирует ширину. [height] управляет толщиной.
 */
@Composable
fun CubeProgressBar(
    value: Float,
    color: Color = CubeStyle.accent,
    modifier: Modifier = Modifier,
    height: Dp = 6.dp,
) {
    // The input is clamped before animating, so 1.3 becomes 1f and -0.2 becomes 0f. Each new
    // target is reached with a 400 ms tween.
    val shown by animateFloatAsState(
        targetValue = value.coerceIn(0f, 1f),
        animationSpec = tween(durationMillis = 400),
    )
    // A corner radius of half the height gives fully rounded ends, for example 3.dp for the
    // default 6.dp bar.
    val shape = RoundedCornerShape(height / 2)
    Box(
        modifier
            .fillMaxWidth()
            .height(height)
            .clip(shape)
            .background(CubeStyle.border.copy(alpha = 0.6f), shape),
    ) {
        // fillMaxWidth takes the animated fraction of the track width, so 0.25 fills a quarter of
        // it and 0 leaves a zero-width fill.
        Box(
            Modifier
                .fillMaxWidth(shown)
                .fillMaxHeight()
                .background(color, shape),
        )
    }
}

/**
 * Прокручиваемая колонка: вертикальный scroll + стандартный отступ между
 * элементами. Замена голого `Column(Modifier.verticalScroll(...))`.
 */
@Composable
fun CubeScrollColumn(
    modifier: Modifier = Modifier,
    spacing: Dp = CubeDimens.gap8,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The caller's modifier is applied before verticalScroll, so its size and padding wrap the
    // scrolling area. spacedBy inserts spacing only between children, not at the top or bottom.
    Column(
        modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(spacing),
        horizontalAlignment = Alignment.Start,
        content = content,
    )
}

/**
 * Диалог на кубовом стекле: рисует полу-прозрачный фон-скрим (тап по которому
 * закрывает), панель — кубовую [CubePanel]. Контент кладётся внутрь колонки.
 */
@Composable
fun CubeDialog(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    accent: Color? = null,
    maxWidth: Dp = 460.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The scrim fills the space its parent allows, and any tap that reaches it calls onDismiss.
    Box(
        Modifier
            .fillMaxSize()
            .background(CubeStyle.scrim)
            .clickable(onClick = onDismiss),
        contentAlignment = Alignment.Center,
    ) {
        // Пустой клик поглощает тапы по панели, чтобы они не закрывали диалог.
        CubePanel(
            modifier.widthIn(min = 280.dp, max = maxWidth).clickable(onClick = {}),
            accent = accent,
            pad = CubeDimens.gap16,
        ) {
            // Filling the width lets content stretch across the panel, which is kept between
            // 280.dp and maxWidth.
            Column(Modifier.fillMaxWidth(), content = content)
        }
    }
}

/**
 * Кубовые цвета полей ввода: текст [CubeStyle.text], граница — [CubeStyle.accent] при
 * фокусе и [CubeStyle.border] в покое, курсор/лейбл фокуса — акцент, лейбл в покое
 * и плейсхолдер — [CubeStyle.muted].
 */
@Composable
fun cubeTextFieldColors(): TextFieldColors = TextFieldDefaults.outlinedTextFieldColors(
    textColor = CubeStyle.text,
    cursorColor = CubeStyle.accent,
    focusedBorderColor = CubeStyle.accent,
    unfocusedBorderColor = CubeStyle.border,
    focusedLabelColor = CubeStyle.accent,
    unfocusedLabelColor = CubeStyle.muted,
    placeholderColor = CubeStyle.muted,
)
