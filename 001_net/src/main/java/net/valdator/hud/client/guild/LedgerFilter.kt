/*
 * The ledger filter choices, each with a Russian title for display.
 */
package net.valdator.hud.client.guild

internal enum class LedgerFilter(val title: String) { ALL("Все"), INCOME("Приход"), EXPENSE("Расход") }
