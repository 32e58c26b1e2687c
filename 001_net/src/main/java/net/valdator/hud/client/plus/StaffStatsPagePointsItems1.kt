package net.valdator.hud.client.plus

/**
 * Ignores its argument and always returns null for every item given.
 */
object StaffStatsPagePointsItems1 : Function1<Any?, Any?> {
   public override fun invoke(it: Any?): Any? {
      return null;
   }
}
