package net.valdator.hud.client.wiki

class WikiScreenComposeLambdaInlinedCompareByClosure24x1<T> : Comparator<T> {
    /**
     * Ascending by number; a non-WikiEntry argument throws ClassCastException.
     */
    override fun compare(a: T, b: T): Int =
        compareValues((a as WikiEntry).number, (b as WikiEntry).number)
}
