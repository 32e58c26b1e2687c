/*
 * A function object that ignores its argument and always returns null.
 */
package net.valdator.hud.client.plus

object WordlePickerNullKey : (Any?) -> Void? {
    override fun invoke(p1: Any?): Void? = null
}
