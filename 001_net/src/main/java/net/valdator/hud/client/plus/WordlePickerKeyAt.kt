/*
 * Maps a list position to the key of the species stored there.
 */
package net.valdator.hud.client.plus

class WordlePickerKeyAt(
    private val key: (net.valdator.hud.client.plus.WordleSpecies?) -> Any,
    private val items: List<net.valdator.hud.client.plus.WordleSpecies>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
