package net.valdator.hud.client.expedition

/**
 * ルート一覧の1行: [realm]があれば地域見出し、なければ[location]の場所カード。
 */
internal data class RouteRow(
  val key: String,
  /** 地域見出し。 */
  val realm: ExpRealm? = null,
  val location: ExpLocation? = null,
)
