/*
 * Lists the lottery's two pages as constants: Round and Claims.
 */
package net.valdator.hud.client.plus

enum class LotteryPage { Round, Claims }
