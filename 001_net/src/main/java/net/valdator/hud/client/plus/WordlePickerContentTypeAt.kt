/*
 * Maps a list position to the content type of that species, which may be null.
 */
package net.valdator.hud.client.plus

class WordlePickerContentTypeAt(
    private val contentType: (net.valdator.hud.client.plus.WordleSpecies?) -> Any?,
    private val items: List<net.valdator.hud.client.plus.WordleSpecies>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
