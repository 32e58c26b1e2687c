/*
 * Key function that ignores its argument and always returns null.
 */
package net.valdator.hud.client.plus

object BunkerVotePageNullKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
