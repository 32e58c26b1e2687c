/*
 * Renders the staff event page from the shared StaffClient.event JSON object, showing a loading
 * notice, a no-access notice or a two-column layout. Both columns are driven by the same "active"
 * object: the left one shows the event header, and the right one passes that object and the modal
 * opener to EventManagement.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeStyle

/**
 * Pink accent used only on the header section while an event is running.
 */
private val EvPink = Color(0xFFFF7ACB)

// Draws the page body: a loading notice, an access-denied notice,
// or the event sections side by side.
@Composable
fun StaffEventPage(openModal: (StModal) -> Unit) {
    val ev = StaffClient.event
    // A null event shows the loading text and returns early, so later lines can treat ev as
    // non-null.
    if (ev == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Загружаем ивент…", color = CubeStyle.muted, fontSize = 12.sp)
        }
        return
    }
    // Access is checked before "active" is read, so without the allowed flag no event data is
    // shown.
    if (!ev.flag("allowed")) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Нет доступа к учёту ивентов", color = CubeStyle.muted, fontSize = 12.sp)
        }
        return
    }
    // A missing or non-object "active" value yields null, which both sections treat as no running
    // event.
    val active = ev.get("active") as? JsonObject

    Row(
        Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        Section(
            title = if (active == null) "Новый ивент" else "Идёт ивент",
            modifier = Modifier.width(320.dp).fillMaxHeight(),
            accent = if (active != null) EvPink else null
        ) {
            EventHeader(active)
        }
        // weight(1f) gives this section all width left after the fixed 320dp header and the 10dp
        // gap.
        Section("Управление", Modifier.weight(1f).fillMaxHeight()) {
            EventManagement(active, openModal)
        }
    }
}
