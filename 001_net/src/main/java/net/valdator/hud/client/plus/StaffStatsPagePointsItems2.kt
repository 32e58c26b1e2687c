package net.valdator.hud.client.plus

/**
 * Turns a list position into that item's key by applying key to items[index].
 */
class StaffStatsPagePointsItems2(private val key: (@ParameterName(name = "item") Any) -> Any?, private val items: List<Any>) : Function1<Int, Any?> {
   public override fun invoke(index: Int): Any? {
      return key(items[index]);
   }
}
