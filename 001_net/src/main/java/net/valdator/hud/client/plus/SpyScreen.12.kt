/*
 * Builds the spy mini-game panel from the player's event JSON. render reads the spy, alive and
 * state flags from me. It then lays out three slots: a fixed nickname, a role card weighted 1.5,
 * and a mission slot weighted 1. RoleCard chooses one of three layouts: onlooker, spy, or a
 * regular player who sees the shared card.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.expedition.NativePokemon
import net.valdator.hud.client.ui.CubeStyle

/** ═══════ Spy mini-game — secret card, hidden agenda. ═══════ */
class SpyScreen : PlusScreenBase() {
  override val title = "Шпионы"
  override val subtitle = "Mini-game · секретная карта · найти своих · вычислить вредителя"
  override val action: Triple<String, String, String>? = Triple("/spy join", "Вступить в игру Шпионы", "")
  override fun describeRanges() = "Шпионы · /spy · Мини"
  override fun tags() = listOf("game", "mini", "pvp")

  override fun render(ev: EventState, my: JsonObject?, me: JsonObject?): JsonObject {
    val spy = evBool(me, "spy")
    // A missing "alive" key counts as alive, so the elimination pill needs an explicit false.
    val alive = evBool(me, "alive", true)
    // An empty state or "spectator" both mean not in game; any other value, such as "playing",
    // counts as taking part.
    val inGame = evStr(me, "state") != "" && evStr(me, "state") != "spectator"

    return renderSlots(
      slotKenticker("Кличка", "ТихийЛис", MonoTone.DEFAULT),
      slotCustom(
        label = "Карточка роли",
        content = { modifier -> RoleCard(modifier, inGame, spy, me, alive) },
        modifier = Modifier.weight(1.5f)
      ),
      slotCustom(
        label = "Задание",
        content = { modifier ->
          val (missionTitle, missionBonus, missionDesc, missionTones) = computeSpyMission(ev)
          MiniSlot(
            modifier = modifier,
            title = missionTitle,
            tones = missionTones,
            icon = if (spy) "🎯" else "🔍",
            body = missionDesc,
            bonus = missionBonus
          )
        },
        modifier = Modifier.weight(1f)
      )
    )
  }

  @Composable
  private fun RoleCard(modifier: Modifier, inGame: Boolean, spy: Boolean, me: JsonObject?, alive: Boolean) {
    EvCard(modifier = modifier) {
      // The not-in-game check comes first, so a spectator whose data still has spy set gets the
      // onlooker text, not the spy card.
      when {
        !inGame -> Text("Можно наблюдать за публичными этапами.", color = CubeStyle.muted, fontSize = 12.sp)
        spy -> {
          Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("Карточка:", color = CubeStyle.muted, fontSize = 11.sp)
            Redacted(150.dp)
            Stamp("СЕКРЕТНО", SRed)
          }
          Text("Общая карточка вам неизвестна. Узнайте её по ответам и не выдайте себя.",
               color = CubeStyle.muted, fontSize = 11.sp, lineHeight = 14.sp)
          val allies = evWords(me, "allies")
          // An empty ally list gives a fixed message instead of a bare "Союзники:" label.
          val allyStr = if (allies.isEmpty()) "Других шпионов нет." else "Союзники: ${allies.joinToString(", ")}"
          Text(allyStr, color = SRed, fontSize = 12.sp, fontWeight = FontWeight.Bold, lineHeight = 15.sp)
        }
        else -> {
          Row(
            modifier = Modifier.fillMaxWidth().weight(1f),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
          ) {
            // With a blank species, no model is drawn and the text column takes the whole row.
            if (evStr(me, "species").isNotBlank()) {
              NativePokemon("spy-card", "cobblemon:" + evStr(me, "species"), 120.dp, "spycard", 28f)
            }
            Column(Modifier.weight(1f)) {
              Text(evStr(me, "card"),
                   color = SGold, fontSize = 20.sp, fontWeight = FontWeight.Bold, lineHeight = 24.sp)
              Text("Не называйте её напрямую.", color = CubeStyle.muted, fontSize = 10.sp, lineHeight = 13.sp)
              Spacer(Modifier.height(6.dp))
              Stamp("ТОЛЬКО ДЛЯ ВАС", SViolet)
            }
          }
        }
      }
      // This sits after the when, so the pill appears under either in-game layout and never for
      // onlookers.
      if (inGame && !alive) {
        SPill("ВЫ ВЫБЫЛИ", SRed)
      }
    }
  }
}
