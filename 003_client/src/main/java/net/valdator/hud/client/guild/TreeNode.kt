/*
 * Pairs a JSON object with integer x and y positions, immutably.
 */
package net.valdator.hud.client.guild

import com.google.gson.JsonObject

private data class TreeNode(val data: JsonObject, val x: Int, val y: Int)
