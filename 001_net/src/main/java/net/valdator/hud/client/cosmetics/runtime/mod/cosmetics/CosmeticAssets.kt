/*
 * Picks out the files of one cosmetic variant from a flat map of path to asset. `of` drops every
 * path under `variants/`, adds back the chosen variant's own files with that prefix removed, and
 * then looks up each field by a fixed name in the merged map. A missing file becomes null, or an
 * empty entry in the particle and side-mask maps.
 */
package net.valdator.hud.client.cosmetics.runtime.mod.cosmetics

import net.valdator.hud.client.cosmetics.runtime.mod.EssentialAsset
import net.valdator.hud.client.cosmetics.runtime.model.Side

/**
 * The files of one variant of a cosmetic, picked from its files by name:
 * `geometry.steve.json` / `geometry.alex.json`, `animations.json`, `particles/<name>.json`,
 * `sounds/sound_definitions.json`, `texture.png`, `emissive.png`, `skin_mask.steve.png` / `skin_mask.alex.png`
 * and `skin_mask.<side>.steve.png` / `….alex.png` for one side. A variant's own file
 * (`variants/<variant>/<name>`) replaces the common one of the same name.
 */
class CosmeticAssets(
    val geometry: Geometry,
    val animations: EssentialAsset?,
    val particles: Map<String, EssentialAsset>,
    val soundDefinitions: EssentialAsset?,
    val texture: EssentialAsset?,
    val emissiveTexture: EssentialAsset?,
    val defaultSkinMask: SkinMask,
    val sidedSkinMasks: Map<Side, SkinMask>
) {
    class Geometry(val steve: EssentialAsset?, val alex: EssentialAsset?)

    class SkinMask(val steve: EssentialAsset?, val alex: EssentialAsset?)

    companion object {
        fun of(files: Map<String, EssentialAsset>, variant: String?): CosmeticAssets {
            // A null variant gives a null prefix, so only the common files are used; for variant
            // "red" the prefix is "variants/red/".
            val prefix = variant?.let { "variants/$it/" }
            // For example, "variants/red/texture.png" becomes "texture.png" here.
            val own = if (prefix == null) emptyMap() else files.filterKeys { it.startsWith(prefix) }.mapKeys { it.key.removePrefix(prefix) }
            // Files of every variant are removed first; with `+`, a key from `own` replaces the
            // same common key, so the variant's file wins.
            val all = files.filterKeys { !it.startsWith("variants/") } + own
            // The infix "" looks up "skin_mask.steve.png", and a side infix such as ".x" looks up
            // "skin_mask.x.steve.png".
            fun mask(infix: String) = SkinMask(all["skin_mask$infix.steve.png"], all["skin_mask$infix.alex.png"])
            // Particle files are keyed by their bare name, so "particles/spark.json" becomes
            // "spark"; a side with neither mask file is left out of sidedSkinMasks.
            return CosmeticAssets(
                geometry = Geometry(all["geometry.steve.json"], all["geometry.alex.json"]),
                animations = all["animations.json"],
                particles = all.filterKeys { it.startsWith("particles/") && it.endsWith(".json") }
                    .mapKeys { it.key.removePrefix("particles/").removeSuffix(".json") },
                soundDefinitions = all["sounds/sound_definitions.json"],
                texture = all["texture.png"],
                emissiveTexture = all["emissive.png"],
                defaultSkinMask = mask(""),
                sidedSkinMasks = Side.entries.associateWith { mask("." + it.name.lowercase()) }
                    .filterValues { it.steve != null || it.alex != null }
            )
        }
    }
}
