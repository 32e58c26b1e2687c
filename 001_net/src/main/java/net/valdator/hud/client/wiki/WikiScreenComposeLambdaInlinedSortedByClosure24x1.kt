package net.valdator.hud.client.wiki

class WikiScreenComposeLambdaInlinedSortedByClosure24x1<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Lowercasing makes the order case-insensitive, so "abc" and "ABC" compare equal.
        return compareValues(
            (a as WikiEntry).russian.lowercase(),
            (b as WikiEntry).russian.lowercase(),
        )
    }
}
