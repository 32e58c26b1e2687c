/*
 * Describes a confirm dialog whose onConfirm receives a list of strings; defaults is empty unless
 * supplied.
 */
package net.valdator.hud.client.plus

class StModal(val title: String, val lines: List<String>, val confirm: String, val danger: Boolean,
                      val fields: List<String>, val defaults: List<String> = emptyList(),
                      val onConfirm: (List<String>) -> Unit)
