/*
 * Renders the rules tab of the gym leader screen: a segmented selector of rule kinds, each showing
 * its rule count, an input row whose button sends a new ban for the selected kind, and the list of
 * that kind's rules or an empty placeholder. The selected kind lives in the ruleKind property,
 * which drives the counts' highlight, the input hint, what the button sends and which rows are
 * listed. The rule list is always rebuilt from data; the button only sends a message and clears
 * the field.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle

class GymLeaderScreen : PlusScreenBase() {

    // ===================================================================
    //  Табы
    // ===================================================================

    @Composable
    private fun RulesTab(data: JsonObject) {
        // Either flag is enough to edit. This value gates the ban button and is passed to every
        // RuleRow.
        val leader = flag(data, "isLeader") || flag(data, "isDeputy")
        // The input text is reset whenever the selected rule kind changes.
        val textState = remember(ruleKind) { mutableStateOf("") }
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Each option is a triple of key, label and count, and the counts for all kinds are
            // recomputed on every composition.
            Segmented(
                options = RuleKinds.map { (k, label) ->
                    Triple(k, label, ruleRows(data, k).size)
                },
                selected = ruleKind,
                accent = GymRed,
                modifier = Modifier.fillMaxWidth(),
                onSelect = { ruleKind = it },
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // When a kind has no hint the field shows an empty one. Input is capped at 64
                // characters.
                FlanField(
                    value = textState.value,
                    onValueChange = { textState.value = it },
                    hint = RuleHints[ruleKind] ?: "",
                    modifier = Modifier.weight(1f),
                    maxLength = 64,
                )
                // Stays disabled for whitespace-only text such as three spaces, and for anyone who
                // is neither leader nor deputy.
                SButton(
                    "Запретить", Modifier.width(170.dp), "x",
                    danger = true,
                    enabled = leader && textState.value.isNotBlank(),
                    height = 38.dp,
                ) {
                    // The value is sent untrimmed. Sending comes before clearing the field, so it
                    // carries what was typed.
                    GymClient.send("gym.m.rule.add") {
                        addProperty("kind", ruleKind)
                        addProperty("value", textState.value)
                    }
                    textState.value = ""
                }
            }
            // Only the selected kind's rows are listed, although the selector counts every kind.
            val rules = ruleRows(data, ruleKind)
            if (rules.isEmpty()) {
                Column(
                    Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    CubeIcon("check", GymGreen, 46.dp)
                    Spacer(Modifier.height(10.dp))
                    Text("В этой категории запретов нет", color = CubeStyle.Text, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                }
            } else {
                // weight(1f) gives the list whatever height is left below the selector and the
                // input row.
                LazyColumn(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    items(rules) { rule -> RuleRow(rule, leader) }
                }
            }
        }
    }

}
