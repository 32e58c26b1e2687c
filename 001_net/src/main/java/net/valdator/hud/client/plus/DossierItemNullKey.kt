/*
 * Its invoke ignores the item, so it fits wherever a per-item content-type function is expected.
 */
package net.valdator.hud.client.plus

/** Default content type for the dossier player list: every item has the content type null. */
object DossierItemNullKey : Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? = null
}
