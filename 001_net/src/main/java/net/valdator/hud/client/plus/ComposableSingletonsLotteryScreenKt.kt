/*
 * Defines a small 9sp "Сумма" label for the lottery screen.
 */
package net.valdator.hud.client.plus

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Composable private fun SumLabel() = Text("Сумма", fontSize = 9.sp)
