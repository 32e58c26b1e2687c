/*
 * Declares a screen that adds no members and inherits all behaviour from PlusScreenBase.
 */
package net.valdator.hud.client.plus

class SpyScreen : PlusScreenBase() {
}
