/*
 * Plain holder for one head's id, name, tag and integer total.
 */
package net.valdator.hud.client.plus

class PickHead(
    val id: String,
    val name: String,
    val tag: String,
    val total: Int,
)
