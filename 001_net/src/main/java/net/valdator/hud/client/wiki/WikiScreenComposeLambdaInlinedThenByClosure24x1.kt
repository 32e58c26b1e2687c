package net.valdator.hud.client.wiki

class WikiScreenComposeLambdaInlinedThenByClosure24x1<T>(
    private val previous: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val previousCompare = previous.compare(a, b)
        // The english tie-break is case-sensitive, so it runs only when the previous comparator
        // returns zero.
        return if (previousCompare != 0) previousCompare else compareValues((a as WikiEntry).english, (b as WikiEntry).english)
    }
}
