/*
 * A titled group of permission ids, kept in list order.
 */
package net.valdator.hud.client.plus

class FlanPermGroup(val title: String, val ids: List<String>)
