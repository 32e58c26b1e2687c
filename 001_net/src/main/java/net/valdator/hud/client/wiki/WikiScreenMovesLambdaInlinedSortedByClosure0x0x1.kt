package net.valdator.hud.client.wiki

import com.google.gson.JsonElement

class WikiScreenMovesLambdaInlinedSortedByClosure0x0x1<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Moves without a "level" sort as level 0
        val first = (a as JsonElement).asJsonObject.get("level")?.asInt ?: 0
        // A non-object element or a non-numeric "level" throws here instead of falling back to 0.
        val second = (b as JsonElement).asJsonObject.get("level")?.asInt ?: 0
        return compareValues(first, second)
    }
}
