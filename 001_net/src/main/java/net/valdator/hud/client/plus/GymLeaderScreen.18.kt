/*
 * Builds list and tab content for a gym leader screen on top of PlusScreenBase. Roster and rule
 * rows are keyed by ids from each JSON object, and the rule kind picked by the user is kept in
 * ruleKind until a rule request is filled from it. The team tab shows a recovery button that only
 * leaders can press.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeStyle

class GymLeaderScreen : PlusScreenBase() {

    private fun LazyListScope.rosterLazyContent(
        candidates: List<JsonObject>,
        leader: Boolean,
        deputies: Int,
        members: Int,
        color: Color,
    ) {
        // rosterKey gives each row a stable key, so row state follows the same candidate when the
        // list changes; Compose rejects two items with the same key.
        items(candidates, key = { rosterKey(it) }) { c ->
            RosterItem(c, leader, deputies, members, color)
        }
    }

    private fun onRuleKindSelected(kind: String) {
        // fillRuleRequest reads this value, so a kind must be selected before a request is filled.
        ruleKind = kind
    }

    private fun setRuleValue(value: MutableState<String>, it: String) {
        value.value = it
    }

    // Fills the request that adds a rule: the selected kind and the trimmed value
    private fun JsonObject.fillRuleRequest(value: MutableState<String>) {
        addProperty("kind", ruleKind)
        addProperty("value", value.value.trim())
    }

    /**
     * The rule's "id" string is its row key, so ids must be unique within one list.
     */
    private fun ruleKey(it: JsonObject): Any = str(it, "id")

    private fun LazyListScope.rulesLazyContent(rules: List<JsonObject>, leader: Boolean) {
        items(rules, key = { ruleKey(it) }) { r ->
            RuleItem(r, leader)
        }
    }

    @Composable
    private fun ColumnScope.teamTabContent(leader: Boolean) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text all the width left over beside the fixed 190 dp button.
            Text(
                "Это покемоны из старой или сброшенной версии команды.",
                Modifier.weight(1f), color = CubeStyle.muted, fontSize = 11.sp
            )
            // Enabled only for leaders; a click sends the recover command with no payload.
            SButton(
                "Вернуть себе", Modifier.width(190.dp),
                "check",
                enabled = leader, height = 34.dp,
                textColor = GymGold
            ) { GymClient.send("gym.m.team.recover") }
        }
    }
}
