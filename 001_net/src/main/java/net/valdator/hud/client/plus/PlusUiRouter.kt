/*
 * Receives UTF-8 JSON messages from the CobblePlus interface channel and hands each one to the
 * client state for its mode, chosen by the "t" type string. An incoming message goes from bytes to
 * a JSON object, then through a version check, then to one handler. clear resets every mode's
 * state, and send stamps version 1 on outgoing JSON.
 */
package net.valdator.hud.client.plus

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import net.valdator.hud.client.hud.BoosterHud
import net.valdator.hud.client.network.CobblePlusUiPayload
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310
import org.slf4j.LoggerFactory

/** Клиентский приёмник CobblePlus интерфейсных сообщений — их распределяет состояние каждого режима. */
object PlusUiRouter {
  private val log = LoggerFactory.getLogger("ValdaTorHUD/PlusUi")

  @JvmStatic
  fun accept(bytes: ByteArray) {
    try {
      // Input that is not valid JSON or not an object throws here and is caught below, so a bad
      // message is only logged.
      val root = JsonParser.parseString(String(bytes, Charsets.UTF_8)).asJsonObject
      // A missing "v" gives null, which is not 1, so both unversioned and other-version messages
      // are dropped silently.
      if (root.get("v")?.asInt != 1) return

      // A missing type becomes an empty string, which matches no branch, so the message is
      // ignored.
      val type = root.get("t")?.asString ?: ""
      // Only the first matching branch runs, so order matters: "flan.bounds" has to come before
      // the "flan." prefix or it would go to FlanClientState.
      when {
        type == "boosters" -> BoosterHud.accept(root)
        type.startsWith("lottery") -> LotteryClientState.accept(type, root)
        type.startsWith("lab") -> LabClientState.accept(type, root)
        type.startsWith("alpha") -> AlphaClientState.accept(type, root)

        type == "menu.show" -> PlusPreview.openMenu()
        type.startsWith("mg.") -> GameClientState.accept(type, root)
        type == "notice" -> PlusNotice.accept(root)

        type.startsWith("pk.") -> PartyClientState.accept(type, root)
        type.startsWith("daily") -> DailyClientState.accept(type, root)
        type.startsWith("tr.") -> TournamentRegClientState.accept(type, root)
        type == "flan.bounds" -> FlanBounds.accept(root)
        type.startsWith("flan.") -> FlanClientState.accept(type, root)
        type == "toast" -> {
          // If "ok" is missing the toast counts as a success, and a missing "msg" gives an empty
          // text.
          val ok = root.get("ok")?.asBoolean ?: true
          val msg = root.get("msg")?.asString ?: ""
          // An unknown or missing scope sends the toast to the lottery state.
          when (root.get("scope")?.asString) {
            "lab" -> LabClientState.toast(ok, msg)
            "alpha" -> AlphaClientState.toast(ok, msg)
            "game" -> GameClientState.toast(ok, msg)
            "tr" -> TournamentRegClientState.toast(ok, msg)
            "flan" -> FlanClientState.toast(ok, msg)
            "pk" -> PartyClientState.toast(ok, msg)
            else -> LotteryClientState.toast(ok, msg)
          }
        }
      }
    } catch (e: Exception) {
      // This also catches exceptions thrown inside the handlers, not just parsing errors.
      log.warn("Bad message on the CobblePlus interface channel", e)
    }
  }

  /** Очистка данных каждого режима. */
  @JvmStatic
  fun clear() {
    BoosterHud.clear()

    LotteryClientState.clear()

    LabClientState.clear()
    AlphaClientState.clear()
    GameClientState.clear()
    DailyClientState.clear()
    PartyClientState.clear()
    FlanClientState.clear()
    FlanBounds.clear()
    TournamentRegClientState.clear()
    StaffClient.clear()

    GymClient.clear()
    EventClient.clear()
  }

  fun send(json: JsonObject) {
    // When this is null nothing is sent, and the json object is left unchanged.
    if (class_310.method_1551().method_1562() == null) return
    // This overwrites any "v" the caller already set.
    json.addProperty("v", 1)
    ClientPlayNetworking.send(CobblePlusUiPayload(json.toString().toByteArray(Charsets.UTF_8)))
  }
}
