/*
 * What a screen hands down to its content (the frame clock, the once-a-second clock and its
 * NativeRegistry), and the boxes that put an item or a Pokemon drawn by the game over the Compose
 * page: each takes its place in the layout and registers its window rect in the registry, which the
 * screen reads every frame and hands to its native layers; leaving the composition removes it.
 */
package net.valdator.hud.client.expedition

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LongState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.ui.CubeStyle

/** Wall-clock ms of the current frame. */
val localFrame: ProvidableCompositionLocal<LongState> = staticCompositionLocalOf { mutableLongStateOf(System.currentTimeMillis()) }

/** Wall-clock ms, advanced about once a second. */
val localSecond: ProvidableCompositionLocal<LongState> = staticCompositionLocalOf { mutableLongStateOf(System.currentTimeMillis()) }

/** The registry the screen draws native views from; outside such a screen nothing draws them. */
val localNative: ProvidableCompositionLocal<NativeRegistry> = staticCompositionLocalOf { NativeRegistry() }

// The callers name the same locals with a capital letter too.
@get:JvmName("LocalFrame") val LocalFrame get() = localFrame
@get:JvmName("LocalSecond") val LocalSecond get() = localSecond
@get:JvmName("LocalNative") val LocalNative get() = localNative

/**
 * Room of [size] for the Pokemon [spec] ("cobblemon:pikachu", options after further colons) that
 * the screen draws under [id] (nothing without a spec); [region] names the NativeRegion it must
 * stay inside, [yaw] turns it, [sleep] (or [grayscale]/[fainted]) draws it asleep.
 */
@Composable
fun NativePokemon(
    id: String,
    spec: String?,
    size: Dp,
    region: String = "",
    yaw: Float = 0f,
    item: String? = null,
    sleep: Boolean = false,
    modifier: Modifier = Modifier,
    rotation: Float = yaw,
    spin: Float = rotation,
    ambient: Float = spin,
    scale: Float = ambient,
    fallbackSize: Float = scale,
    grayscale: Boolean = sleep,
    fainted: Boolean = grayscale,
) {
    val registry = localNative.current
    var rect by remember { mutableStateOf<Rect?>(null) }
    Box(modifier.size(size).onGloballyPositioned { rect = it.boundsInWindow() })
    val placed = rect
    SideEffect {
        if (placed != null && !spec.isNullOrBlank()) {
            registry.entries[id] = NativeRegistry.Entry(placed, item.orEmpty(), spec, size.value, region, fallbackSize, fainted)
        } else {
            registry.entries.remove(id)
        }
    }
    DisposableEffect(registry, id) { NativePokemonDisposable(registry, id) }
}

/**
 * Room of [size] for the game item [item] ("minecraft:diamond") that the screen draws under [key],
 * inside the NativeRegion [region] when one is named; [cap] is a caption under it.
 */
@Composable
fun NativeItem(
    key: String = "",
    item: String = "",
    size: Dp,
    region: String = "",
    cap: String? = null,
    modifier: Modifier = Modifier,
    filename: String = key,
    variant: String = filename,
    id: String = item,
    fx: String = region,
    expeditionId: String = fx,
) {
    val registry = localNative.current
    var rect by remember { mutableStateOf<Rect?>(null) }
    Box(modifier.size(size).onGloballyPositioned { rect = it.boundsInWindow() }) {
        if (cap != null) {
            Text(cap, Modifier.align(Alignment.BottomEnd), color = CubeStyle.text, fontSize = 9.sp)
        }
    }
    val placed = rect
    SideEffect {
        if (placed != null) {
            registry.entries[variant] = NativeRegistry.Entry(placed, id, "", size.value, expeditionId, 0f)
        }
    }
    DisposableEffect(registry, variant) { NativeItemDisposable(registry, variant) }
}

/** A box whose window rect is registered as region [regionId]: native views naming it are drawn only inside it. */
@Composable
fun NativeRegion(
    regionId: String = "",
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit = {},
) {
    val registry = localNative.current
    Box(modifier.onGloballyPositioned { registry.regions[regionId] = it.boundsInWindow() }, content = content)
    DisposableEffect(registry, regionId) { NativeRegionDisposable(registry, regionId) }
}
