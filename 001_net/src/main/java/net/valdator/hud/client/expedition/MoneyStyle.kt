/*
 * Formats with Locale.ROOT grouping, then swaps commas for spaces, so 1234567 becomes "1 234 567"
 * and -1234 becomes "-1 234".
 */
package net.valdator.hud.client.expedition

import java.util.Locale

/** Spaces as thousands separators, with [prefix] before and [suffix] after the number. */
class MoneyStyle(
  private val prefix: String,
  private val suffix: String,
) {
  fun format(value: Long): String = prefix + "%,d".format(Locale.ROOT, value).replace(',', ' ') + suffix
}
