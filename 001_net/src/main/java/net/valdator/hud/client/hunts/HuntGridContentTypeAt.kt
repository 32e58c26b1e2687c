/*
 * Maps a grid index to its hunt's content type, so the lazy grid can reuse item layouts of the
 * same type.
 */
package net.valdator.hud.client.hunts

class HuntGridContentTypeAt(
    private val contentType: kotlin.jvm.functions.Function1<net.valdator.hud.client.hunts.HuntTarget, kotlin.Any?>,
    private val items: kotlin.collections.List<net.valdator.hud.client.hunts.HuntTarget>,
) : kotlin.jvm.functions.Function1<kotlin.Int, kotlin.Any?> {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
