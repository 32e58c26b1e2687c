/*
 * Named group that maps each permission key to an integer value.
 */
package net.valdator.hud.client.plus

class FlanGroup(val name: String, val perms: Map<String, Int>)
