/*
 * Bundles a node layout: its nodes, per-branch float rows, total width and height.
 */
package net.valdator.hud.client.guild

internal class DevLayout(val nodes: List<DevNode>, val rows: List<Pair<DevBranch, Float>>, val width: Float, val height: Float) {
    /**
     * Built once at construction; if two nodes share an id, the later one wins.
     */
    val byId = nodes.associateBy { it.id }
}
