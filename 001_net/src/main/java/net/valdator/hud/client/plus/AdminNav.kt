/*
 * Two Compose-observable strings track which admin view is showing and which member is selected;
 * open and pick update them and send the matching request messages, and nothing here handles the
 * replies.
 */
package net.valdator.hud.client.plus

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Admin panel navigation state. Opening a section switches to it and requests its data from the server;
 * the selected member's details are re-requested as well when one is set.
 */
class AdminNav {
    var section by mutableStateOf("overview")
    var member by mutableStateOf("")

    fun open(target: String) {
        section = target
        when (target) {
            "overview" -> StaffClient.send("st.adm")
            else -> {
                StaffClient.send("st.staff")
                // A blank member means none has been chosen, so only the staff list is requested;
                // for example, open("roles") with member "" sends just st.staff.
                if (member.isNotBlank()) StaffClient.send("st.member") { it.addProperty("name", member) }
            }
        }
    }

    fun pick(name: String) {
        member = name
        StaffClient.send("st.member") { it.addProperty("name", name) }
    }
}
