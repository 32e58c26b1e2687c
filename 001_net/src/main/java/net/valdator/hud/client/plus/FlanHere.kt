/*
 * Pairs a claim summary with its owner and an access flag.
 */
package net.valdator.hud.client.plus

class FlanHere(val summary: FlanSummary, val owner: String, val access: Boolean)
