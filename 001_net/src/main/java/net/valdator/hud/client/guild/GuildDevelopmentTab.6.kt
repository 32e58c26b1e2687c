package net.valdator.hud.client.guild

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.NumberFormat
import java.util.Locale

/**
 * Any unknown id gets the generic description rather than failing.
 */
private fun devDescription(id: String): String = when (id) {
    "effect_speed_1" -> "Постоянная скорость I"
    "effect_haste_1" -> "Постоянная спешка I"
    "battle_reward_1" -> "+20% опыта гильдии, денег и звёзд за боевое задание."
    "pokemon_shiny_1" -> "Шанс шайни ×1,10"
    "pokemon_catch_1" -> "Поимка ×1,05"
    "community_roster_1" -> "+2 постоянных места в составе"
    "community_roster_2" -> "Ещё +4 места в составе"
    "utility_warp_1" -> "+1 общий варп"
    "utility_warp_2" -> "Ещё +2 общих варпа"
    "economy_tax_1" -> "Снижает налог за существование гильдии на 10%. Итоговая сумма и дата списания показаны в казне."
    "community_nameplate" -> "Название гильдии над игроком"
    else -> "Постоянное улучшение гильдии"
}

/**
 * Groups thousands by Russian locale rules, so 1234567 prints as "1 234 567".
 */
private fun devMoney(n: Long) =
    NumberFormat.getIntegerInstance(Locale.forLanguageTag("ru-RU")).format(n)

/**
 * A missing key or JSON null gives "", 0, 0L or false instead of throwing.
 */
private fun JsonObject.devString(k: String) = if (has(k) && !get(k).isJsonNull) get(k).asString else ""
private fun JsonObject.devInt(k: String) = if (has(k) && !get(k).isJsonNull) get(k).asInt else 0
private fun JsonObject.devLong(k: String) = if (has(k) && !get(k).isJsonNull) get(k).asLong else 0L
private fun JsonObject.devBool(k: String) = has(k) && !get(k).isJsonNull && get(k).asBoolean
/**
 * A missing, null or non-array value gives a new empty array, so writes to it never reach the
 * object.
 */
private fun JsonObject.devArray(k: String): JsonArray =
    if (has(k) && get(k).isJsonArray) getAsJsonArray(k) else JsonArray()

private fun selectBranch(branch: DevBranch, branchFilter: MutableState<String>) {
    setBranchFilter(branchFilter, branch.id)
}

// Number of nodes in the list whose state is opened or active.
private fun countOpened(
    unlocked: Set<String>,
    claimed: Set<String>,
    activeBoosts: Set<String>,
    guild: JsonObject,
    byId: Map<String, DevNode>,
    canManage: Boolean,
    frozen: Boolean,
    nodes: List<DevNode>,
): Int = nodes.count {
    val state = stateOf(unlocked, claimed, activeBoosts, guild, byId, canManage, frozen, it)
    state == NodeState.OPENED || state == NodeState.ACTIVE
}

@Composable
private fun devTreeContent(
    layout: DevLayout,
    selected: DevNode?,
    unlocked: Set<String>,
    claimed: Set<String>,
    activeBoosts: Set<String>,
    guild: JsonObject,
    byId: Map<String, DevNode>,
    canManage: Boolean,
    frozen: Boolean,
    viewportState: MutableState<IntSize>,
    zoomState: MutableFloatState,
    panState: MutableState<Offset>,
    selectedIdState: MutableState<String>,
    modifier: Modifier,
) {
    TreeViewport(
        modifier,
        layout,
        getViewport(viewportState),
        selected?.id ?: "",
        getZoom(zoomState),
        getPan(panState),
        remember { { z: Float -> setZoom(zoomState, z) } },
        remember { { p: Offset -> setPan(panState, p) } },
        remember { { s: IntSize -> setViewport(viewportState, s) } },
        remember(
            unlocked,
            claimed,
            activeBoosts,
            guild,
            byId,
            canManage,
            frozen
        ) { { n: DevNode -> stateOf(unlocked, claimed, activeBoosts, guild, byId, canManage, frozen, n) } },
        remember { { id: String -> setSelectedId(selectedIdState, id) } },
    )
}
