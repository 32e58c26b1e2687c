/*
 * Renders one entry of a lazy roles list from the JsonObject at the given index, reading its
 * civilian, count, custom, name and desc values. While running is true every control is disabled,
 * so counts and custom roles can only be changed when it is false. Clicks route to editCustomRole,
 * deleteCustomRole and changeRoleCount. Each handler is remembered per role so recomposition
 * reuses the same lambda.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.gson.JsonObject

import net.valdator.hud.client.ui.CubeStyle

/**
 * One row of the roles list: name and description, plus the count stepper and,
 * for custom roles, the edit and hold-to-delete buttons. Civilians get a pill instead.
 */
@Composable
internal fun MafiaRoleRow(role: JsonObject, running: Boolean, screen: MafiaScreen) {
		val civilian = flag(role, "civilian")
		val count = int_(role, "count")
		// Civilians are always muted; other roles turn green once count is above zero (count 0
		// gives muted, count 2 gives green). This one tone tints both the background at 8% alpha
		// and the border at 35%.
		val tone = if (civilian) CubeStyle.Muted else (if (count > 0) MGreen else CubeStyle.Muted)
		Row(
			Modifier.fillMaxWidth().height(62.dp)
				.clip(RoundedCornerShape(LocalGameTheme.current.corner))
				.background(tone.copy(alpha = 0.08f))
				.border(1.dp, tone.copy(alpha = 0.35f), RoundedCornerShape(LocalGameTheme.current.corner))
				.padding(horizontal = 14.dp),
			verticalAlignment = Alignment.CenterVertically
		) {
			// Weight 1f lets the text take all leftover width, pushing the buttons to the row's
			// end.
			Column(Modifier.weight(1f)) {
				Text(str(role, "name"), color = CubeStyle.Text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
				Text(str(role, "desc"), color = CubeStyle.Muted, fontSize = 10.sp, lineHeight = 12.sp)
			}
			if (civilian) {
				// Civilians take whatever seats are left, so they have no stepper
				SPill("ВСЕ ОСТАЛЬНЫЕ", CubeStyle.Muted)
			} else {
				if (flag(role, "custom")) {
					// Keyed on both screen and role, so a new handler is built only when either
					// one changes. Typed as a plain function so that SButton's click takes it: as
					// a RoleSelectAction, which Compose finds unstable, the first one stayed.
					SButton("Имя", Modifier.width(70.dp), "settings-cog", false, enabled = !running, height = 34.dp, onClick = remember<() -> Unit>(screen, role) {
						RoleSelectAction(screen, role)
					})
					StaffHoldButton("Удалить", CubeStyle.Danger, Modifier.width(110.dp), !running, 34.dp, onConfirm = remember(role) {
						RoleDeleteAction(role)
					})
					Spacer(Modifier.width(8.dp))
				}
				// Disabled at zero, so this button never asks for a negative count; the plus
				// button has no upper limit here.
				SButton("−", Modifier.width(44.dp), enabled = !running && count > 0, height = 34.dp, onClick = remember(role) {
					RoleDecrementAction(role)
				})
				// Uses the same count > 0 rule as tone, so the number and the row outline turn
				// green together.
				Text(count.toString(), Modifier.width(48.dp), color = if (count > 0) MGreen else CubeStyle.Muted, fontSize = 16.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
				SButton("+", Modifier.width(44.dp), enabled = !running, height = 34.dp, onClick = remember(role) {
					RoleIncrementAction(role)
				})
			}
		}
	}
