/*
 * Display label, hint and icon name for one permission.
 */
package net.valdator.hud.client.plus

class FlanPermInfo(val label: String, val hint: String, val icon: String)
