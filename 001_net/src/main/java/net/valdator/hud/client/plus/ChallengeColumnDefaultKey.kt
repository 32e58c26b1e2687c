/*
 * A key function that returns null for every item, whatever is passed.
 */
package net.valdator.hud.client.plus

object ChallengeColumnDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
