/*
 * Wiki record whose russian name is looked up from key on every read rather than stored.
 */
package net.valdator.hud.client.wiki

import net.minecraft.class_2561

data class WikiEntry(
    val id: String,
    val english: String,
    val key: String,
    val number: Int,
    val primaryType: String,
    val secondaryType: String,
    val labels: Set<String> = emptySet()
) {
    /**
     * Falls back to english when the lookup result equals key itself.
     */
    val russian: String
        get() = class_2561.method_43471(key).string.takeIf { it != key } ?: english
}
