/*
 * Turns a JSON notice into a HudBanner, and a missing or JSON-null text field becomes an empty
 * string.
 */
package net.valdator.hud.client.plus

import com.google.gson.JsonObject

import net.valdator.hud.client.hud.HudBanner

object PlusNotice {

    private fun acceptText(root: JsonObject, key: String): String {
        val el = root.get(key)
        return if (el == null || el.isJsonNull) "" else el.asString
    }

    fun accept(root: JsonObject) {
        // An empty or unknown sound name makes valueOf throw, so INFO is used instead.
        val sound = runCatching { HudBanner.Sound.valueOf(acceptText(root, "sound")) }
            .getOrDefault(HudBanner.Sound.INFO)
        // A blank key falls back to the title, so a notice without a key is keyed by its title.
        val key = acceptText(root, "key").ifBlank { acceptText(root, "title") }
        HudBanner.show(
            key,
            root.get("accent")?.asInt ?: 0x7CC4FF,
            acceptText(root, "title"),
            acceptText(root, "subtitle"),
            acceptText(root, "hint"),
            acceptText(root, "icon"),
            sound,
        )
    }
}
