/*
 * Maps an index to contentType(items[index]), possibly null; out-of-range indexes throw.
 */
package net.valdator.hud.client.plus

class ChallengeTabItemContentType(val contentType: (Any?) -> Any?, val items: List<Any?>) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? =
            contentType(items[index])
}
