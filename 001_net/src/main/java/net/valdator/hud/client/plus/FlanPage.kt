/*
 * The two claim-screen pages; Escape on Claim steps back to Hub.
 */
package net.valdator.hud.client.plus

enum class FlanPage { Hub, Claim }
