/*
 * Four display strings, an icon, title and two lines, for one help entry.
 */
package net.valdator.hud.client.expedition

data class ExpHelp(val icon: String, val title: String, val line1: String, val line2: String)
