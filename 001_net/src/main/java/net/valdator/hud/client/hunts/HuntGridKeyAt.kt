/*
 * Adapts a per-hunt key function to the index-based form a lazy grid asks for, by looking the hunt
 * up in items.
 */
package net.valdator.hud.client.hunts

class HuntGridKeyAt(
    private val key: kotlin.jvm.functions.Function1<net.valdator.hud.client.hunts.HuntTarget, kotlin.Any?>,
    private val items: kotlin.collections.List<net.valdator.hud.client.hunts.HuntTarget>,
) : kotlin.jvm.functions.Function1<kotlin.Int, kotlin.Any?> {
    override fun invoke(index: Int): Any? =
        key(items[index])
}
