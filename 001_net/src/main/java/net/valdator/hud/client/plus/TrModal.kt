/*
 * File-private bundle of prompt text, an optional input string and a confirm callback taking a
 * String.
 */
package net.valdator.hud.client.plus

private class TrModal(
    val title: String,
    val lines: List<String>,
    val confirm: String,
    val danger: Boolean,
    val input: String?,
    val onConfirm: (String) -> Unit,
)
