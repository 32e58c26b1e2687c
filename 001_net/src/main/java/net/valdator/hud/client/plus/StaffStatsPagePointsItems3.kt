package net.valdator.hud.client.plus

/**
 * Turns a list position into the content type of the item at that position.
 */
class StaffStatsPagePointsItems3(private val contentType: (@ParameterName(name = "item") Any) -> Any?, private val items: List<Any>) : Function1<Int, Any?> {
   public override fun invoke(index: Int): Any? {
      return contentType(items[index]);
   }
}
