package net.valdator.hud.client.wiki

class WikiScreenComposeLambdaInlinedSortedByDescendingClosure24x1<T> : Comparator<T> {
    /**
     * Arguments are swapped, giving descending order by number.
     */
    override fun compare(a: T, b: T): Int =
        compareValues((b as WikiEntry).number, (a as WikiEntry).number)
}
