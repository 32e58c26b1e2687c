/*
 * Adapts a per-item content-type function to index lookup; out-of-range indices throw.
 */
package net.valdator.hud.client.plus

class ChallengeColumnContentType(private val contentType: (Any?) -> Any?, private val items: List<*>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
