/*
 * Records one opened crate: its name, the prize won, and when.
 */
package net.valdator.hud.client.crates

data class CrateHistoryEntry(val caseName: String, val prizeName: String, val openedAt: String)
