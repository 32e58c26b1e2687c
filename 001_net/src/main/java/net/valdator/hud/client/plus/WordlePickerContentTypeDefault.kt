/*
 * Returns null for any item, so all picker items share one content type.
 */
package net.valdator.hud.client.plus

/** Default content type for the Wordle picker list items: none. */
internal object WordlePickerContentTypeDefault : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
