/*
 * One member of a claim: player id, name and the permission group the player is in.
 */
package net.valdator.hud.client.plus

class FlanMember(val id: String, val name: String, val group: String)
