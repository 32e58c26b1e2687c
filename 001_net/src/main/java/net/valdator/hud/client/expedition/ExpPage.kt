/*
 * Lists the pages ExpNav can show. Home is the root where back closes.
 */
package net.valdator.hud.client.expedition

enum class ExpPage { Home, Wizard, Slot, Contracts, Rankings, Encounters, Supplies, Help }
