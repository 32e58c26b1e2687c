/*
 * Pairs a name with its point total, as listed in EventInfo.top.
 */
package net.valdator.hud.client.plus

class EventTop(val name: String, val points: Long)
