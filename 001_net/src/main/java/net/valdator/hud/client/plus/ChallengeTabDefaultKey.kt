/*
 * Key function that ignores its argument and always returns null.
 */
package net.valdator.hud.client.plus

object ChallengeTabDefaultKey : (Any?) -> Nothing? {
    override operator fun invoke(it: Any?): Nothing? = null
}
