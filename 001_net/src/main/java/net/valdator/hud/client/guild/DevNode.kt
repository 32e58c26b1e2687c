/*
 * Holds one development node's requirements, costs, JSON payload and mutable layout position.
 */
package net.valdator.hud.client.guild

import com.google.gson.JsonObject

internal class DevNode(val id: String, val kind: NodeKind, val branch: String, val title: String,
                       val description: String, val requires: String, val requiredLevel: Int,
                       val points: Int, val money: Long, val stars: Long,
                       val data: JsonObject) {
    /**
     * These four start at zero and are assigned after construction.
     */
    var depth = 0
    var lane = 0
    var x = 0f
    var y = 0f
}
