/*
 * Content-type callback that ignores its argument and always returns null.
 */
package net.valdator.hud.client.plus

internal object GamePageDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?) = null
}
