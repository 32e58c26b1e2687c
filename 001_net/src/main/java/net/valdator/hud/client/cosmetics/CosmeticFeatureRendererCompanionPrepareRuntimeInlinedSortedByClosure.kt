package net.valdator.hud.client.cosmetics

import java.util.Comparator

// Orders map entries by their string key.
class CosmeticFeatureRendererCompanionPrepareRuntimeInlinedSortedByClosure<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Throws ClassCastException unless both items are map entries with String keys.
        return compareValues((a as Map.Entry<String, *>).key, (b as Map.Entry<String, *>).key)
    }
}
