/*
 * Holds the stats screens' navigation as Compose state and sends an "st.stats" request through
 * StaffClient, adding only the drill-down value that the requested section uses.
 */
package net.valdator.hud.client.plus

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** State for the stats screens: the current section (top · points · compare · member)
 * plus the drill-down params sent along with it. */
class StatsNav {
    var section by mutableStateOf("top")

    var member by mutableStateOf("")
    var day by mutableIntStateOf(0)
    var week by mutableIntStateOf(0)

    /**
     * Defaults to re-requesting the current section; request("points") sends section and day but
     * not name or week.
     */
    fun request(target: String = section) {
        section = target
        StaffClient.send("st.stats") {
            it.addProperty("section", target)
            if (target == "member") it.addProperty("name", member)
            if (target == "points") it.addProperty("day", day)
            if (target == "compare") it.addProperty("week", week)
        }
    }

    /**
     * Sets member and requests the member section, but unlike request("member") it leaves section
     * unchanged.
     */
    fun openMember(name: String) {
        member = name
        StaffClient.send("st.stats") {
            it.addProperty("section", "member")
            it.addProperty("name", name)
        }
    }
}
