/*
 * Describes one menu guide entry: category, icon, command, texts, and an optional tip and run
 * string.
 */
package net.valdator.hud.client.plus

class MenuCommand(val category: Int, val icon: String, val command: String, val title: String, val short: String, val details: List<String>, val tip: String? = null, val run: String? = null)
