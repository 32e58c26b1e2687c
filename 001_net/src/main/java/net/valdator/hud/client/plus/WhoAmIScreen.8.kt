package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject

class WhoAmIScreen : PlusScreenBase() {

    @Composable override fun themedContent() {
        val state = EventClient.data["who.state"] as JsonObject?
        Box(Modifier.fillMaxSize()) {
            GameBackdrop(GameThemes.WhoAmI, 0f)
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(Modifier.width(980.dp).height(644.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                if (state == null) EvEmpty("Загружаем игру…") else {
                    TopBar(state)
                    // weight(1f) gives this area all column height left after TopBar and the 10dp
                    // spacing.
                    Box(Modifier.weight(1f).fillMaxWidth()) {
                        // A non-host on the "control" tab falls back to GamePage.
                        if (tab == "control" && evFlag(state, "host")) ControlPage(state) else GamePage(state)
                    }
                }
                }
            }
            // Диалог выбора для игрока из pickFor, если он есть в списке игроков.
            val pickFor = this@WhoAmIScreen.pickFor
            // No state or no matching "id" gives null, so no dialog.
            val pickTarget = (EventClient.data["who.state"] as JsonObject?)?.let { evRows(it, "players") }?.find { evStr(it, "id") == pickFor }
            // A blank pickFor never opens the dialog, even if a row's id is blank.
            if (pickFor.isNotBlank() && pickTarget != null) PickDialog(pickTarget)
            val npcState = EventClient.data["who.state"] as JsonObject?
            NpcDialogHost("who", npcState) { onNpcDialogResult(it) }
            // Drawn last in the Box, so toasts sit above everything else.
            PlusToastHost(EventClient.toast)
        }
    }
}
