/*
 * Maps an index to key(items[index]); out-of-range indexes throw.
 */
package net.valdator.hud.client.plus

class ChallengeTabItemKey(val key: (Any?) -> Any, val items: List<Any?>) : (Int) -> Any {
    override operator fun invoke(index: Int): Any =
            key(items[index])
}
