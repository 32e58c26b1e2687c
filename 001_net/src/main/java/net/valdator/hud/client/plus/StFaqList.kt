/*
 * Holds a ticket id, the FAQ entries for it and whether the viewer may add entries.
 */
package net.valdator.hud.client.plus

class StFaqList(val ticket: Int, val canAdd: Boolean, val items: List<StFaq>)
