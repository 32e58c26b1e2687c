/*
 * Draws 3D Pokemon models for a set of rectangular HUD views into an offscreen framebuffer sized
 * to the window, and composite later blends that framebuffer onto the screen. Each frame, render
 * clears the target and handles every view in turn: it parses the species string into a lookup id
 * plus aspects and flags, resolves the id against the Cobblemon species registry, and draws the
 * model clipped to the view's rectangle. Parsed strings, resolved ids and failures are cached in
 * string-keyed maps, so a failing species or view is skipped on later frames rather than retried.
 * resize drops the framebuffer and the next render rebuilds it, so render must run before
 * composite for anything to appear.
 */
package net.valdator.hud.client.tournament

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.entity.PoseType
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.mojang.blaze3d.systems.RenderSystem
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.sin
import net.minecraft.class_1799
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_6367
import org.joml.Quaternionf
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class PokemonPreviewLayer {
    /**
     * One preview slot. key, species and sleep together identify its animation and pop-in state. A
     * null modelScale is derived from the box size, and the offsets shift the model in pixels from
     * its default anchor.
     */
    data class View(
        val key: String,
        val species: String,
        val x: Int,
        val y: Int,
        val width: Int,
        val height: Int,
        val modelYOffset: Int = 0,
        val modelScale: Float? = null,
        val modelXOffset: Int = 0,
        val rotationY: Float = 35f,
        val sleep: Boolean = false
    )

    /**
     * Animation state per render key, created on the first draw and reused so the model's
     * animation carries on across frames.
     */
    private val states = ConcurrentHashMap<String, FloatingState>()
    private val resolvedSpecies = ConcurrentHashMap<String, class_2960>()
    /**
     * Lowercased lookups that matched no species. They are never removed, so a missing species is
     * logged once and not searched again.
     */
    private val unavailableSpecies = ConcurrentHashMap.newKeySet<String>()
    /**
     * Species strings whose aspect-based model threw once; later frames draw the plain model for
     * them directly.
     */
    private val unavailableVariants = ConcurrentHashMap.newKeySet<String>()
    /**
     * Render keys whose drawing threw; they are skipped on every later frame.
     */
    private val brokenViews = ConcurrentHashMap.newKeySet<String>()
    private val parsedSpecies = ConcurrentHashMap<String, PreviewSpecies>()
    private var framebuffer: class_6367? = null
    /**
     * Time in epoch milliseconds at which each pop-in render key was first seen.
     */
    private val appearedAt = ConcurrentHashMap<String, Long>()
    /**
     * A value of -1 means no framebuffer has been built, so any real window size makes ensure
     * create one.
     */
    private var width = -1
    private var height = -1

    fun render(context: class_332, views: Collection<View>, delta: Float) {
        val client = class_310.method_1551()
        val screenWidth = client.method_22683().method_4489()
        val screenHeight = client.method_22683().method_4506()
        if (screenWidth <= 0 || screenHeight <= 0) {
            return
        }
        // With nothing to show, the pop-in clocks reset and the existing target is cleared so
        // composite blends nothing stale; the target itself is kept for reuse.
        if (views.isEmpty()) {
            appearedAt.clear()
            framebuffer?.let { target ->
                target.method_1236(0f, 0f, 0f, 0f)
                target.method_1230(false)
            }
            return
        }
        // Uses the same key format as renderKey below; dropping keys not passed this frame makes a
        // view that leaves and returns replay its entrance.
        val activeKeys = views.map { "${it.key}:${it.species}:${it.sleep}" }.toSet()
        appearedAt.keys.retainAll(activeKeys)
        ensure(screenWidth, screenHeight)
        val target = framebuffer ?: return
        target.method_1236(0f, 0f, 0f, 0f)
        target.method_1230(false)
        // All drawing below goes to the offscreen target; the outer finally always rebinds the
        // client's main framebuffer, even if something throws outside the per-view catch.
        target.method_1235(true)
        try {
            views.forEach { view ->
                val renderKey = "${view.key}:${view.species}:${view.sleep}"
                if (renderKey in brokenViews) return@forEach
                // Parsing runs once per distinct species string; if resolution still fails, the
                // view is silently skipped.
                val preview = parsedSpecies.getOrPut(view.species) { parsePreviewSpecies(view.species) }
                val species = resolveSpecies(preview.lookup) ?: return@forEach
                val now = System.currentTimeMillis()
                val appearanceTilt: Float
                val appearanceScale: Float
                val verticalOffset: Float
                if (preview.popin) {
                    // Hidden for 1.1 s after first appearing, then grows in over 0.7 s with a slow breathing sway.
                    val firstSeen = appearedAt.computeIfAbsent(renderKey) { now }
                    val elapsed = now - firstSeen
                    if (elapsed < 1_100L) return@forEach
                    // At 1450 ms elapsed, linear is 0.5, the cubic ease-out gives 1 − 0.125 =
                    // 0.875, and the base scale is 0.55 + 0.875 × 0.45 ≈ 0.944; from 1800 ms on,
                    // the base scale stays at 1.
                    val linear = ((elapsed - 1_100L).toFloat() / 700f).coerceIn(0f, 1f)
                    val eased = 1f - (1f - linear) * (1f - linear) * (1f - linear)
                    // A sine with a 3.8 s period, giving up to ±5° of sway and ±2.2% of scale.
                    val breath = sin((now % 3_800L).toFloat() / 3_800f * 2f * Math.PI.toFloat())
                    appearanceTilt = breath * 5f
                    appearanceScale = (0.55f + eased * 0.45f) * (1f + breath * 0.022f)
                    // Lowers the model while it is shrunk, so it seems to rise as it grows: a
                    // height of 100 and a scale of 0.9 give 0.1 × 100 × 0.4 = 4 px down.
                    verticalOffset = (1f - appearanceScale) * view.height * 0.40f
                } else {
                    appearanceTilt = 0f
                    appearanceScale = 1f
                    verticalOffset = 0f
                }

                // The clip region and the matrix push are both undone in the finally block, so a
                // failing view cannot leave them applied to the next one.
                context.method_44379(view.x, view.y, view.x + view.width, view.y + view.height)
                context.method_51448().method_22903()
                try {
                    // Unown is anchored 45% of the height down the box; every other species sits
                    // 8% of the height above the box's top edge.
                    val anchorYOffset = if (species.method_12832() == "unown") {
                        view.height * 0.45
                    } else {
                        -view.height * 0.08
                    }
                    context.method_51448().method_22904(
                        view.x + view.width / 2.0 + view.modelXOffset,
                        view.y + anchorYOffset + view.modelYOffset + verticalOffset,
                        260.0
                    )
                    // Without modelScale, the smaller side divided by 30 sets the scale, clamped
                    // to 2.2–5. A 120×90 box gives 3, while a 60×60 box gives 2, which is raised
                    // to 2.2. The pop-in scale then multiplies the result.
                    val scale = (view.modelScale ?: (
                        view.width.coerceAtMost(view.height) / 30f
                    ).coerceIn(2.2f, 5f)) * appearanceScale
                    context.method_51448().method_22905(scale, scale, 1f)
                    // A fixed 13° turn on X; the Y turn is the view's angle plus the pop-in sway.
                    val rotation = Quaternionf().rotateXYZ(
                        Math.toRadians(13.0).toFloat(),
                        Math.toRadians((view.rotationY + appearanceTilt).toDouble()).toFloat(),
                        0f
                    )
                    val aspects = preview.aspects
                    // A silhouette passes zero for r, g and b, so the model is drawn dark.
                    val modelBrightness = if (preview.silhouette) 0f else 1f
                    val pose = if (view.sleep) PoseType.SLEEP else PoseType.PROFILE
                    // Aspects need a full RenderablePokemon. Without aspects, or once this species
                    // string has failed with them, the model is drawn from the species id alone.
                    if (aspects.isNotEmpty() && view.species !in unavailableVariants) {
                        // An id that resolved but yields no species object skips the view; the
                        // finally block still restores the clip and matrix.
                        val speciesObject = PokemonSpecies.getByIdentifier(species) ?: return@forEach
                        try {
                            val renderable = RenderablePokemon(
                                speciesObject,
                                aspects,
                                class_1799.field_8037
                            )
                            drawProfilePokemon(
                                renderable,
                                context.method_51448(),
                                rotation,
                                pose,
                                states.computeIfAbsent(renderKey) { FloatingState() },
                                delta,
                                12f,
                                r = modelBrightness,
                                g = modelBrightness,
                                b = modelBrightness
                            )
                        } catch (failure: Throwable) {
                            // Recorded by species string rather than render key, so every view of
                            // this species falls back from now on; the plain model is still drawn
                            // in this frame.
                            unavailableVariants.add(view.species)
                            LOGGER.warn(
                                "Pokemon variant unavailable for {}. Showing regular model",
                                view.species,
                                failure
                            )
                            drawProfilePokemon(
                                species,
                                context.method_51448(),
                                rotation,
                                pose,
                                states.computeIfAbsent(renderKey) { FloatingState() },
                                delta,
                                12f,
                                r = modelBrightness,
                                g = modelBrightness,
                                b = modelBrightness
                            )
                        }
                    } else {
                        drawProfilePokemon(
                            species,
                            context.method_51448(),
                            rotation,
                            pose,
                            states.computeIfAbsent(renderKey) { FloatingState() },
                            delta,
                            12f,
                            r = modelBrightness,
                            g = modelBrightness,
                            b = modelBrightness
                        )
                    }
                } catch (failure: Throwable) {
                    // A throw here, including one from the fallback draw above, blacklists this
                    // render key permanently.
                    brokenViews.add(renderKey)
                    LOGGER.error("Не удалось отрисовать Покемон {} ({})", view.species, species, failure)
                } finally {
                    context.method_51448().method_22909()
                    context.method_44380()
                }
            }
            // Flushes batched draws while the offscreen target is still bound.
            context.method_51452()
        } finally {
            client.method_1522().method_1235(true)
        }
    }

    /**
     * Blends the last rendered framebuffer over the screen at the current window size; does
     * nothing until a render with views has built the framebuffer.
     */
    fun composite() {
        val client = class_310.method_1551()
        val texture = framebuffer ?: return
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        texture.method_22594(client.method_22683().method_4489(), client.method_22683().method_4506(), false)
    }

    /**
     * Releases the framebuffer and resets the stored size so the next render rebuilds it; does
     * nothing harmful when no framebuffer exists.
     */
    fun resize() {
        framebuffer?.method_1238()
        framebuffer = null
        width = -1
        height = -1
    }

    private fun ensure(newWidth: Int, newHeight: Int) {
        // Rebuilds only when the framebuffer is missing or the window size has changed, releasing
        // the old one first.
        if (framebuffer != null && width == newWidth && height == newHeight) return
        resize()
        framebuffer = class_6367(newWidth, newHeight, true, false)
        width = newWidth
        height = newHeight
    }

    /**
     * Trims and lowercases the input, tries it as an id (a bare name gets the cobblemon
     * namespace), then scans all species for a matching showdown id or id path; hits and misses
     * are both cached, so "Pikachu " becomes "pikachu" and resolves to "cobblemon:pikachu" once.
     */
    private fun resolveSpecies(value: String): class_2960? {
        val lookup = value.trim().lowercase(Locale.ROOT)
        if (lookup.isEmpty()) return null
        resolvedSpecies[lookup]?.let { return it }
        if (lookup in unavailableSpecies) return null
        // An invalid id gives null here, so a malformed lookup goes straight to the scan.
        val direct = class_2960.method_12829(if (':' in lookup) lookup else "cobblemon:$lookup")
            ?.let(PokemonSpecies::getByIdentifier)
        val resolved = direct
            ?: PokemonSpecies.getSpecies().firstOrNull {
                it.showdownId().equals(lookup, ignoreCase = true) ||
                    it.resourceIdentifier.method_12832().equals(lookup, ignoreCase = true)
            }
        return resolved?.resourceIdentifier?.also { resolvedSpecies[lookup] = it } ?: run {
            unavailableSpecies.add(lookup)
            LOGGER.warn("В клиентском реестре Cobblemon не найден Покемон: {}", value)
            null
        }
    }

    // Format: species[:key=value...], e.g. "cobblemon:pikachu:shiny=true:popin=true"
    private fun parsePreviewSpecies(value: String): PreviewSpecies {
        // Everything before the first part containing '=' is the lookup and the rest are options,
        // so "cobblemon:pikachu:shiny=true" gives the lookup "cobblemon:pikachu" and the shiny
        // aspect.
        val parts = value.trim().lowercase(Locale.ROOT).split(':')
        val rawLookup = parts.takeWhile { '=' !in it }.joinToString(":")
        // Takes the text after the first colon, or the whole string if there is none, so both
        // "mausholdfour" and "cobblemon:mausholdfour" become "cobblemon:maushold" with the
        // maushold-family-four aspect.
        val family = rawLookup.substringAfter(':')
        val lookup = when (family) {
            "mausholdfour", "mausholdthree" -> rawLookup.substringBeforeLast(':', "cobblemon") + ":maushold"
            else -> rawLookup
        }
        val aspects = linkedSetOf<String>()
        if (family == "mausholdfour") aspects.add("maushold-family-four")
        if (family == "mausholdthree") aspects.add("maushold-family-three")
        var silhouette = false
        var popin = false
        // Unknown options are ignored. aspects= takes a comma list with blank entries dropped, and
        // the linked set keeps insertion order without duplicates.
        parts.dropWhile { '=' !in it }.forEach { part ->
            when {
                part == "silhouette=true" -> silhouette = true
                part == "popin=true" -> popin = true
                part.startsWith("aspects=") -> aspects.addAll(
                    part.substringAfter('=').split(',').filter(String::isNotBlank)
                )
                part.startsWith("form=") -> part.substringAfter('=')
                    .takeIf(String::isNotBlank)
                    ?.let { form ->
                        val speciesPath = lookup.substringAfter(':')
                        // Floette's eternal form maps to the flower-eternal aspect; other form
                        // values are added unchanged.
                        val normalized = if (speciesPath == "floette" && form == "eternal") {
                            "flower-eternal"
                        } else {
                            form
                        }
                        aspects.add(normalized)
                    }
                part == "shiny=true" -> aspects.add("shiny")
            }
        }
        // A bare name that is not a species may be a form's showdown id; map it to its species plus form aspects.
        val formName = lookup.substringAfter(':')
        // Only a bare name that is not itself a cobblemon species is tried as a form. The first
        // species with a form whose showdown id matches wins: its form aspects join the parsed
        // ones and its full id becomes the lookup.
        if (':' !in lookup && class_2960.method_12829("cobblemon:$formName")?.let(PokemonSpecies::getByIdentifier) == null) {
            PokemonSpecies.getSpecies().firstNotNullOfOrNull { species ->
                species.forms.firstOrNull { it.showdownId().equals(formName, ignoreCase = true) }?.let { form ->
                    aspects += form.aspects
                    species.resourceIdentifier.toString()
                }
            }?.let { canonical -> return PreviewSpecies(canonical, aspects, silhouette, popin) }
        }
        return PreviewSpecies(lookup, aspects, silhouette, popin)
    }

    /**
     * The parsed result of a View species string, cached per string in parsedSpecies so parsing
     * does not repeat every frame.
     */
    private data class PreviewSpecies(
        val lookup: String,
        val aspects: Set<String>,
        val silhouette: Boolean = false,
        val popin: Boolean = false
    )

    private companion object {
        val LOGGER: Logger = LoggerFactory.getLogger("ValdaTorHUD/TournamentPokemon")
    }
}
